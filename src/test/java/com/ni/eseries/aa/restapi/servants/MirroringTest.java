/*
 * Tests mirroring between two arrays added once in a @BeforeAll, which also activates synchronous
 * mirroring on each array whose graph reports remoteMirroringActive as false. The helpers create
 * volumes in the first pool of an array, pair a primary volume with a secondary one and send pair
 * updates. Remote pairs are made, tested, suspended, resynced and deleted. Synchronous pairs go
 * through the v3 paths, and async mirror groups are shown to be refused. Every test makes volumes
 * with fresh names on both arrays.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mirroring from the stand-in array to a second one: remote, synchronous and asynchronous. */
class MirroringTest {
    private static Webapp app;
    private static String primary;
    private static String secondary;

    @BeforeAll
    static void addBothArraysWithMirroringActive() throws Exception {
        app = Webapp.get();
        primary = app.addSystem("127.0.0.1");
        secondary = app.addSystem("127.0.0.2");
        for (String system : new String[] {primary, secondary}) {
            // Activation runs only where the graph reports mirroring inactive, so a rerun against
            // arrays that are already active sends no second activate.
            if (!ok(app.call("GET", system + "/graph", null), 200).at("/sa/remoteMirroringActive").asBoolean()) {
                assertEquals(204, app.call("POST", v3(system) + "/synchronous-mirroring/activate", null).statusCode());
            }
        }
    }

    /**
     * Every "/v2/" in the path becomes "/v3/", for the resources served only under v3.
     */
    private static String v3(String system) {
        return system.replace("/v2/", "/v3/");
    }

    /**
     * Text after the last slash; a path with no slash comes back whole, since lastIndexOf gives -1
     * and the substring starts at 0.
     */
    private static String id(String system) {
        return system.substring(system.lastIndexOf('/') + 1);
    }

    /**
     * Always uses the first pool the array lists and returns the created volume's JSON, whose id
     * or worldWideName the callers use.
     */
    private static JsonNode volume(String system, String name, int gb) throws Exception {
        String pool = ok(app.call("GET", system + "/storage-pools", null), 200).get(0).get("id").asText();
        return ok(app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool + "\",\"name\":\"" + name + "\",\"sizeUnit\":\"gb\",\"size\":"
                + gb + ",\"segSize\":0,\"dataAssuranceEnabled\":false}"), 200);
    }

    /**
     * Returns the raw response so that callers can expect either 201 or a refusal. The source is
     * given by volume id, the target by world-wide name, and the remote array by the secondary's
     * id.
     */
    private static HttpResponse<String> pair(String base, JsonNode target) throws Exception {
        return app.call("POST", primary + "/remote-mirror-pairs", "{\"srcVolID\":\"" + base + "\",\"tgtVolWWN\":\""
                + target.get("worldWideName").asText() + "\",\"remoteArrayId\":\"" + id(secondary) + "\",\"copyType\":0,\"priority\":2}");
    }

    /**
     * Unlike pair, this request names the remote volume by its id.
     */
    private static JsonNode update(String pair, String type, String base, JsonNode target) throws Exception {
        return ok(app.call("POST", primary + "/remote-mirror-pairs/" + pair, "{\"updateType\":\"" + type + "\",\"baseVolumeId\":\""
                + base + "\",\"remoteVolumeId\":\"" + target.get("id").asText() + "\"}"), 200);
    }

    @Test
    void aRemoteMirrorPairIsMadeOnBothArraysSuspendedResyncedAndRemoved() throws Exception {
        String base = volume(primary, "rvm_base", 1).get("id").asText();
        JsonNode target = volume(secondary, "rvm_target", 1);
        JsonNode pair = ok(pair(base, target), 201);
        String id = pair.get("id").asText();
        assertEquals("rvm_target", pair.at("/target/label").asText());
        boolean onSecondary = false;
        // The pair must also be listed on the secondary, with the same base and target labels.
        for (JsonNode p : ok(app.call("GET", secondary + "/remote-mirror-pairs", null), 200)) {
            onSecondary |= p.at("/target/label").asText().equals("rvm_target") && p.at("/base/label").asText().equals("rvm_base");
        }
        assertTrue(onSecondary);
        JsonNode test = ok(app.call("GET", primary + "/remote-mirror-pairs/test-remote-mirror-communication/" + id, null), 200);
        assertEquals(0, test.get("status").asInt(), test.toString());
        // Counts every roundTripTime field anywhere in the result and expects exactly 10 positive
        // values.
        assertEquals(10, test.findValues("roundTripTime").stream().filter(t -> t.asLong() > 0).count(), test.toString());

        assertEquals("suspended", update(id, "suspend", base, target).get("status").asText());
        assertEquals("synchronizing", update(id, "resync", base, target).get("status").asText());
        assertEquals(204, app.call("DELETE", primary + "/remote-mirror-pairs/" + id, null).statusCode());
        assertEquals(404, app.call("GET", primary + "/remote-mirror-pairs/" + id, null).statusCode());
    }

    @Test
    void aPairOntoASmallerVolumeIsRefused() throws Exception {
        // A 2 GB base with a 1 GB target is refused with 422.
        HttpResponse<String> refused = pair(volume(primary, "rvm_big_base", 2).get("id").asText(), volume(secondary, "rvm_small_target", 1));
        assertEquals(422, refused.statusCode(), refused.body());
    }

    @Test
    void aSynchronousPairIsDefinedReadAndModified() throws Exception {
        String mirroring = v3(primary) + "/synchronous-mirroring";
        JsonNode pair = ok(app.call("POST", mirroring, "{\"volumeId\":\"" + volume(primary, "sync_base", 1).get("id").asText()
                + "\",\"removeStorageDeviceId\":\"" + id(secondary) + "\",\"removeVolumeId\":\""
                + volume(secondary, "sync_target", 1).get("id").asText() + "\"}"), 200);
        // mirrorProxyRef serves as the pair id for the v3 reads and the update, and also for the
        // delete through remote-mirror-pairs.
        String id = pair.get("mirrorProxyRef").asText();
        assertEquals("synchronousMode", pair.get("localWriteMode").asText());
        assertEquals("primary", ok(app.call("GET", mirroring + "/" + id, null), 200).get("localRole").asText());
        JsonNode modified = ok(app.call("POST", mirroring + "/" + id, "{\"syncPriority\":\"priority1\"}"), 200);
        assertEquals("priority1", modified.get("localPriority").asText());
        // Appending "0" to the id makes a reference the server does not know, which gives 404.
        assertEquals(404, app.call("GET", mirroring + "/" + id + "0", null).statusCode());
        assertEquals(204, app.call("DELETE", primary + "/remote-mirror-pairs/" + id, null).statusCode());
    }

    @Test
    void anAsyncMirrorGroupIsRefusedWhileTheFeatureIsNotEnabled() throws Exception {
        // With no ARVM arrays listed, creating a group is refused and the group list stays empty.
        assertEquals(0, ok(app.call("GET", primary + "/async-mirrors/arvm-arrays", null), 200).size());
        HttpResponse<String> refused = app.call("POST", primary + "/async-mirrors", "{\"name\":\"amg_test\",\"secondaryArrayId\":\""
                + id(secondary) + "\",\"interfaceType\":\"iscsi\",\"syncIntervalMinutes\":10}");
        assertEquals(422, refused.statusCode(), refused.body());
        assertEquals(0, ok(app.call("GET", primary + "/async-mirrors", null), 200).size());
    }
}
