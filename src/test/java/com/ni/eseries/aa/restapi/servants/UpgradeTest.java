/*
 * Logs in and asks the upgrade manager for a download without forcing it. It then polls the event
 * list until a softwareDownloadEvent with the returned correlationId appears. Finally the version
 * list must include an entry whose context is restapi.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** The software-upgrade manager answers a download request and the version query. */
class UpgradeTest {

    @Test
    void aDownloadRequestIsAnsweredAndTheVersionsAreRead() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String id = ok(app.call("POST", "/devmgr/v2/upgrade/download?force=false", null)).get("correlationId").asText();
        boolean answered = false;
        // Polls every 200 ms for at most 30 seconds, and stops as soon as a matching event has
        // been seen.
        for (long end = System.currentTimeMillis() + 30_000; !answered && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (JsonNode event : ok(app.call("GET", "/devmgr/v2/events?lastKnownId=-1&wait=0", null))) {
                // path, unlike get, gives a missing node whose asText is empty rather than null,
                // so events without these fields simply don't match.
                answered |= "softwareDownloadEvent".equals(event.path("eventType").asText()) && id.equals(event.path("correlationId").asText());
            }
        }
        assertTrue(answered);

        JsonNode versions = ok(app.call("GET", "/devmgr/v2/upgrade", null));
        // findValuesAsText gathers every context field at any depth under currentVersions, so any
        // one entry naming restapi passes; the whole reply is the failure message.
        assertTrue(versions.get("currentVersions").findValuesAsText("context").contains("restapi"), versions.toString());
    }
}
