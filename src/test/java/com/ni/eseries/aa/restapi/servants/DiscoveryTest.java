/*
 * Checks the address-range discovery endpoint. The first test starts a scan of a single address,
 * expects a second start to be refused while the first runs, and then polls until the scan is
 * finished. It compares the one system found with the graph of the system registered at the same
 * address. The second test scans an address where every connect fails at once, and it must finish
 * within 10 s. finished is the shared poll, driven by the discoverProcessRunning flag.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** A discovery over an address range finds the stand-in array, one discovery at a time. */
class DiscoveryTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void aRangeScanFindsTheArrayAndASecondScanWaitsForTheFirst() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String range = "{\"startIP\":\"127.0.0.1\",\"endIP\":\"127.0.0.1\",\"connectionTimeout\":10}";
        HttpResponse<String> started = app.call("POST", "/devmgr/v2/discovery", range);
        assertEquals(202, started.statusCode(), started.body());
        // The first scan has just been accepted, so this second identical request arrives while it
        // still runs and gets 422 with discoveryAlreadyRunning.
        HttpResponse<String> second = app.call("POST", "/devmgr/v2/discovery", range);
        assertEquals(422, second.statusCode(), second.body());
        assertEquals("discoveryAlreadyRunning", JSON.readTree(second.body()).get("retcode").asText());

        JsonNode result = finished(app, JSON.readTree(app.call("GET", "/devmgr/v2/discovery", null).body()), 60_000);
        // addSystem returns the system's path, so appending /graph reads that array's graph, whose
        // world wide name the discovered entry must match.
        JsonNode graph = JSON.readTree(app.call("GET", app.addSystem("127.0.0.1") + "/graph", null).body());
        assertEquals(1, result.get("storageSystems").size(), result.toString());
        JsonNode found = result.get("storageSystems").get(0);
        assertEquals(graph.at("/sa/saData/saId/worldWideName").asText(), found.get("wwn").asText());
        assertTrue(found.get("ipAddresses").toString().contains("127.0.0.1"), found.toString());
    }

    @Test
    void aScanOfAnAddressEveryConnectToWhichFailsAtOnceFinishes() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // TCP refuses a multicast address at once (network unreachable)
        String range = "{\"startIP\":\"224.0.0.1\",\"endIP\":\"224.0.0.1\",\"connectionTimeout\":10}";
        HttpResponse<String> started = app.call("POST", "/devmgr/v2/discovery", range);
        assertEquals(202, started.statusCode(), started.body());
        try {
            // The 202 body is used as the first status, so the poll starts from the state reported
            // at launch.
            finished(app, JSON.readTree(started.body()), 10_000);
        } finally {
            // The DELETE runs even if the wait fails, so a scan still running cannot make a later
            // test's discovery get discoveryAlreadyRunning.
            app.call("DELETE", "/devmgr/v2/discovery", null);
        }
    }

    /** Polls the discovery until it no longer runs, failing after the given time. */
    private static JsonNode finished(Webapp app, JsonNode result, long millis) throws Exception {
        // The loop stops as soon as discoverProcessRunning is false. Each pass after the first
        // first checks the deadline and then fetches a new status, sleeping 200 ms between checks.
        for (long end = System.currentTimeMillis() + millis; result.get("discoverProcessRunning").asBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, result.toString());
            result = JSON.readTree(app.call("GET", "/devmgr/v2/discovery", null).body());
        }
        return result;
    }
}
