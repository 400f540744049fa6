/*
 * Drives one scenario through the security-key endpoints of an added system. A key is created
 * under one pass phrase, and the system is checked to report security keys enabled. The key is
 * then exported under a second pass phrase, and the exported file is fetched from the URL the
 * export returns. That file's bytes are uploaded for validation with each pass phrase and then
 * imported with the export one. The order of calls matters, because validate and import only see
 * the key and file that creation and export left behind.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The drive-security key created, exported to a key file, and that file validated and imported. */
class SecurityKeyTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void anExportedKeyFileValidatesAndImportsOnlyWithItsPassPhrase() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        HttpResponse<String> created = app.call("POST", system + "/security-key", "{\"passPhrase\":\"Create-Pass-1\",\"lockKeyId\":\"key-one\"}");
        assertEquals(200, created.statusCode(), created.body());
        assertEquals("key-one", JSON.readTree(created.body()).get("lockKeyId").asText());
        assertTrue(JSON.readTree(app.call("GET", system, null).body()).get("securityKeyEnabled").asBoolean());

        HttpResponse<String> exported = app.call("POST", system + "/security-key/export", "{\"passPhrase\":\"Export-Pass-2\",\"fileName\":\"key-one.slk\"}");
        assertEquals(200, exported.statusCode(), exported.body());
        // Only the path of the returned fileURL is kept, because app.call is given paths, not full
        // URIs, everywhere in these tests.
        String file = app.call("GET", URI.create(JSON.readTree(exported.body()).get("fileURL").asText()).getPath(), null).body();
        assertTrue(file.contains("<LockKeyID>key-one</LockKeyID>"), file);
        byte[] key = file.getBytes(StandardCharsets.UTF_8);

        // The creation pass phrase must not open the exported file, which is bound to the export
        // pass phrase, so this upload expects 422.
        HttpResponse<String> wrong = app.upload(system + "/security-key/validate", "keyfile", "key.slk", key, "securePassPhrase", "Create-Pass-1");
        assertEquals(422, wrong.statusCode(), wrong.body());
        HttpResponse<String> valid = app.upload(system + "/security-key/validate", "keyfile", "key.slk", key, "securePassPhrase", "Export-Pass-2");
        assertEquals(200, valid.statusCode(), valid.body());
        HttpResponse<String> imported = app.upload(system + "/security-key/import", "keyfile", "key.slk", key, "securePassPhrase", "Export-Pass-2");
        assertEquals(200, imported.statusCode(), imported.body());
    }
}
