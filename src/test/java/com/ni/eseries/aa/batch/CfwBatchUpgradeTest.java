package com.ni.eseries.aa.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** A controller firmware batch upgrade of the stand-in array, run twice. */
class CfwBatchUpgradeTest {
    private final ObjectMapper json = new ObjectMapper();

    @Test
    void anUpgradeRunsToItsEndAndASecondOneStarts() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // The upgrade's steps call the array's own web server for its system "1": here this webapp,
        // which is given the stand-in array under that id (at an address no other test uses).
        app.call("POST", "/devmgr/v2/storage-systems", "{\"id\":\"1\",\"controllerAddresses\":[\"::ffff:127.0.0.1\"]}");
        await(app, "/devmgr/v2/storage-systems/1", system -> system.path("status").asText().equals("optimal"));
        String firmware = "cfw-" + UUID.randomUUID() + ".dlp";
        HttpResponse<String> uploaded = app.upload("/devmgr/v2/firmware/upload?validate=false", "firmwareFile", firmware, new byte[1024]);
        assertEquals(200, uploaded.statusCode(), uploaded.body());

        for (int run = 0; run < 2; run++) {
            HttpResponse<String> started = app.call("POST", "/devmgr/v2/batch/cfw-upgrade",
                    "{\"systemInfos\":[{\"systemId\":\"1\"}],\"firmwareFile\":\"" + firmware + "\",\"activate\":false}");
            assertEquals(202, started.statusCode(), started.body());
            String job = "/devmgr/v2/batch/cfw-upgrade/" + json.readTree(started.body()).get("requestId").asText()
                    + "?includeDetail=true";
            JsonNode status = await(app, job, upgrade -> !upgrade.get("status").asText().matches("notStarted|running"));
            // the job ends, past the health check or refused by it, and says why in words
            assertEquals("complete", status.get("phase").asText(), status.toString());
            assertTrue(status.at("/statusEntries/0/statusDesc").asText().contains(" "), status.toString());
        }
    }

    private JsonNode await(Webapp app, String path, Predicate<JsonNode> done) throws Exception {
        JsonNode body = json.readTree(app.call("GET", path, null).body());
        for (long end = System.currentTimeMillis() + 120_000; !done.test(body); Thread.sleep(500)) {
            assertTrue(System.currentTimeMillis() < end, path + " " + body);
            body = json.readTree(app.call("GET", path, null).body());
        }
        return body;
    }
}
