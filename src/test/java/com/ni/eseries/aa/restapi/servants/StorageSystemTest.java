/*
 * Tests the storage-system resources of an array added once before all tests. Its status, object
 * graph and listed objects must agree with one another. A volume created in the pool is listed and
 * then deleted, and an add with an empty body is refused with a parameter error naming
 * controllerAddresses. get prefixes the system path and expects 200, and labels collects each
 * object's label in list order.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The stand-in array added as a user adds one, then read and changed through the REST resources. */
class StorageSystemTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    private static JsonNode get(String path) throws Exception {
        return ok(app.call("GET", system + path, null), 200);
    }

    /**
     * Reads label from every element; an element without one throws, since Jackson's get returns
     * null for a missing field.
     */
    private static List<String> labels(JsonNode objects) {
        List<String> labels = new ArrayList<>();
        objects.forEach(o -> labels.add(o.get("label").asText()));
        return labels;
    }

    @Test
    void theAddedArrayReachesOptimalAndShowsItsOwnObjects() throws Exception {
        JsonNode status = get("");
        // The whole status record is the assertion message, so a failure shows what the array
        // reported.
        assertEquals("optimal", status.get("status").asText(), status.toString());

        JsonNode graph = get("/graph");
        // The record's name and wwn must match the array label and world wide name inside the
        // object graph.
        assertEquals(graph.at("/sa/saData/storageArrayLabel").asText(), status.get("name").asText());
        assertEquals(graph.at("/sa/saData/saId/worldWideName").asText(), status.get("wwn").asText());
        assertEquals(2, graph.get("controller").size());

        assertTrue(labels(get("/volumes")).contains("Volume_1"));
        // Exactly 12 drives report hdd; findValuesAsText gathers every driveMediaType in the tree,
        // however deep it sits.
        assertEquals(12, get("/drives").findValuesAsText("driveMediaType").stream().filter("hdd"::equals).count());
        // The pool list must be exactly this one label, so any extra pool fails the test.
        assertEquals(List.of("Disk_Pool_1"), labels(get("/storage-pools")));
    }

    @Test
    void aVolumeCreatedInThePoolIsListedUntilItIsDeleted() throws Exception {
        String pool = get("/storage-pools").get(0).get("id").asText();
        HttpResponse<String> created = app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool
                + "\",\"name\":\"test_volume\",\"sizeUnit\":\"gb\",\"size\":10,\"segSize\":0,\"dataAssuranceEnabled\":false}");
        assertEquals(200, created.statusCode(), created.body());
        String volume = JSON.readTree(created.body()).get("id").asText();
        assertTrue(labels(get("/volumes")).contains("test_volume"));

        // Delete answers 204, and a second delete of the same id answers 404.
        assertEquals(204, app.call("DELETE", system + "/volumes/" + volume, null).statusCode());
        assertFalse(labels(get("/volumes")).contains("test_volume"));
        assertEquals(404, app.call("DELETE", system + "/volumes/" + volume, null).statusCode());
    }

    @Test
    void anAddWithNoControllerAddressIsRefused() throws Exception {
        HttpResponse<String> refused = app.call("POST", "/devmgr/v2/storage-systems", "{}");
        assertEquals(422, refused.statusCode());
        JsonNode error = JSON.readTree(refused.body());
        assertEquals("invalidParameter", error.get("retcode").asText());
        // The missing field is named first in invalidFieldsIfKnown.
        assertEquals("controllerAddresses", error.get("invalidFieldsIfKnown").get(0).asText());
    }
}
