/*
 * Uploads files to the scratch area and the private area, reads them back and deletes them. upload
 * sends "content of " plus the file name under the multipart field file and returns the parsed
 * reply, so every expected size and content follows from the name. Scratch files are addressed by
 * name, private files only by the fileURL path their upload returns.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Files a user uploads to the server, in the scratch area and the private one, read back and deleted. */
class FilesTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode upload(Webapp app, String path, String name) throws Exception {
        HttpResponse<String> uploaded = app.upload(path, "file", name, ("content of " + name).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        return JSON.readTree(uploaded.body());
    }

    @Test
    void twoScratchFilesAreListedReadAndDeleted() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        for (String name : new String[] {"test_scratch_1.txt", "test_scratch_2.txt"}) {
            // The reply is a one-element array; for test_scratch_1.txt the content has 11 + 18 =
            // 29 ASCII characters, so fileSize is 29.
            assertEquals("[{\"fileSize\":" + ("content of " + name).length() + ",\"fileName\":\"" + name + "\"}]",
                    upload(app, "/devmgr/v2/files", name).toString());
        }
        assertTrue(app.call("GET", "/devmgr/v2/files", null).body().contains("\"fileName\":\"test_scratch_2.txt\""));
        assertEquals("content of test_scratch_1.txt", new String(app.download("/devmgr/v2/files/test_scratch_1.txt").body(), StandardCharsets.UTF_8));

        for (String name : new String[] {"test_scratch_1.txt", "test_scratch_2.txt"}) {
            // Statuses are not checked here; the list check after the loop shows whether both
            // files are gone.
            app.call("DELETE", "/devmgr/v2/files/" + name, null);
        }
        assertFalse(app.call("GET", "/devmgr/v2/files", null).body().contains("test_scratch_"));
    }

    @Test
    void twoPrivateFilesAreReadByTheirIdsAndDeleted() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // Keeps only the path of the returned fileURL for the later download and delete.
            paths[i] = URI.create(upload(app, "/devmgr/v2/files/private", "test_private_" + i + ".txt").get("fileURL").asText()).getPath();
        }
        for (int i = 0; i < 2; i++) {
            assertEquals("content of test_private_" + i + ".txt", new String(app.download(paths[i]).body(), StandardCharsets.UTF_8));
            assertEquals(200, app.call("DELETE", paths[i], null).statusCode());
        }
        HttpResponse<String> gone = app.call("GET", paths[0], null);
        // A deleted private file answers with the retcode privateFileNotFound.
        assertEquals("privateFileNotFound", JSON.readTree(gone.body()).get("retcode").asText());
    }
}
