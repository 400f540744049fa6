/*
 * Requests support data from an added system and follows it into the web server's store of support
 * files. A support bundle is requested under a file name made unique with System.nanoTime, and its
 * status must read complete. The bundle is then found among the listed artifacts, downloaded,
 * deleted and found missing, and a traceBuffers request is refused. A device-profile request must
 * also read complete at its first status read.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** A support bundle collected from the array, then listed, read and deleted as a support artifact. */
class SupportDataTest {

    @Test
    void aCollectedBundleIsListedReadAndDeleted() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        String name = "bundle-" + System.nanoTime() + ".zip";
        // The requestId in the answer is what addresses the collection's status under
        // support-data.
        long id = ok(app.call("POST", system + "/support-data", "{\"type\":\"supportBundle\",\"filename\":\"" + name + "\"}"))
                .get("requestId").asLong();
        JsonNode status = ok(app.call("GET", system + "/support-data/" + id, null));
        // The collection must already read 100 percent at the first status read; no polling
        // happens here.
        assertEquals(100, status.at("/progress/percentComplete").asInt(), status.toString());

        boolean listed = false;
        // The files list groups artifacts by type; the flag is set only when an artifact of type
        // supportBundle carries this file name.
        for (JsonNode type : ok(app.call("GET", "/devmgr/v2/support-data/files", null))) {
            for (JsonNode artifact : type.get("artifacts")) {
                listed |= type.get("type").asText().equals("supportBundle") && artifact.get("identifier").asText().equals(name);
            }
        }
        assertTrue(listed);
        // The bundle is fetched with the four-argument call, and its text must mention
        // object-graph.json.
        HttpResponse<String> bundle = app.call("GET", "/devmgr/v2/support-data/files/" + name, null, null);
        assertEquals(200, bundle.statusCode());
        assertTrue(bundle.body().contains("object-graph.json"));
        // Deleting a file answers 200, unlike the 204 the array's objects give, and reading it
        // afterwards answers 404.
        assertEquals(200, app.call("DELETE", "/devmgr/v2/support-data/files/" + name, null).statusCode());
        assertEquals(404, app.call("GET", "/devmgr/v2/support-data/files/" + name, null, null).statusCode());

        // The traceBuffers type is refused with 422 even though a file name is given.
        assertEquals(422, app.call("POST", system + "/support-data", "{\"type\":\"traceBuffers\",\"filename\":\"t.bin\"}").statusCode());
    }

    @Test
    void theStatusOfADiagnosticCollectionIsFound() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        long id = ok(app.call("POST", system + "/support-data", "{\"type\":\"deviceProfile\",\"filename\":\"profile-" + System.nanoTime() + ".json\"}"))
                .get("requestId").asLong();
        assertEquals(100, ok(app.call("GET", system + "/support-data/" + id, null)).at("/progress/percentComplete").asInt());
    }
}
