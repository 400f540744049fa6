/*
 * Reads what the array holds through the user-facing endpoints and cross-checks them: an XPath
 * query against the volume list, the hardware inventory against the object graph, drive selection
 * by RAID level, host type values, mappable objects and identify. call prefixes the system path
 * and checks the expected status, so each test states paths relative to the system.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the array holds, as a user reads it: the object graph by XPath, the hardware, drives, host types, mappable objects. */
class InventoryTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    /**
     * Returns the parsed body once the status matches; a mismatch fails the test inside Webapp.ok.
     */
    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, system + path, json), status);
    }

    @Test
    void anXPathQuerySelectsFromTheObjectGraph() throws Exception {
        JsonNode volume = call("GET", "/volumes", null, 200).get(0);
        // Selects the volumeRef of the volume whose label matches; the query holds brackets,
        // quotes and slashes, so it is URL-encoded below.
        String query = "/volume[label='" + volume.get("label").asText() + "']/volumeRef";
        JsonNode refs = call("GET", "/graph/xpath-filter?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8), null, 200);
        // The answer is a JSON array of strings, compared as text with a one-element array of the
        // expected ref.
        assertEquals("[\"" + volume.get("volumeRef").asText() + "\"]", refs.toString());
    }

    @Test
    void theHardwareInventoryListsTheGraphsDrivesControllersAndTrays() throws Exception {
        JsonNode inventory = call("GET", "/hardware-inventory", null, 200);
        JsonNode graph = call("GET", "/graph", null, 200);
        // Each inventory list must have as many entries as the matching collection of the graph.
        assertEquals(graph.get("drive").size(), inventory.get("drives").size());
        assertEquals(graph.get("controller").size(), inventory.get("controllers").size());
        assertEquals(graph.at("/tray").size(), inventory.get("trays").size());
        // The inventory's NVSRAM version must equal the one under sa/saData in the graph.
        assertEquals(graph.at("/sa/saData/nvsramVersion").asText(), inventory.get("nvsramVersion").asText());
    }

    @Test
    void aDriveIsReadByIdAndDrivesAreSelectedForARaidLevel() throws Exception {
        String id = call("GET", "/drives", null, 200).get(0).get("id").asText();
        // A drive's id and its driveRef are the same value.
        assertEquals(id, call("GET", "/drives/" + id, null, 200).get("driveRef").asText());

        String filters = ",\"driveCapacityMin\":0,\"sizeUnit\":\"gb\",\"fdeCapableOnly\":false,\"protectionInformationCapable\":false}";
        // POST /drives returns candidate drives; for raid1 with two drives, both must be available
        // and of equal raw capacity.
        JsonNode selected = call("POST", "/drives", "{\"driveCount\":2,\"raidLevel\":\"raid1\"" + filters, 200);
        assertEquals(2, selected.size());
        for (JsonNode drive : selected) {
            assertTrue(drive.get("available").asBoolean(), drive.toString());
            assertEquals(selected.get(0).get("rawCapacity"), drive.get("rawCapacity"));
        }
        // One drive can't make RAID 5, so the selection is refused with a named retcode.
        JsonNode refused = call("POST", "/drives", "{\"driveCount\":1,\"raidLevel\":\"raid5\"" + filters, 422);
        assertEquals("insufficientRaidLevelDriveCount", refused.get("retcode").asText());
        // Asking for more drives than the array has is not an error: it answers 204 with no
        // candidates.
        call("POST", "/drives", "{\"driveCount\":100,\"raidLevel\":\"raid6\"" + filters, 204);
    }

    @Test
    void theHostTypeValuesHaveOneDefaultAndAreReadByIndex() throws Exception {
        JsonNode values = call("GET", "/host-type-values", null, 200);
        // Exactly one host type value may be marked default.
        int defaults = 0;
        for (JsonNode value : values) {
            defaults += value.get("default").asBoolean() ? 1 : 0;
        }
        assertEquals(1, defaults, values.toString());
        JsonNode last = values.get(values.size() - 1);
        // The last value read by its index must equal the list's entry field for field.
        assertEquals(last, call("GET", "/host-type-values/" + last.get("index").asInt(), null, 200));
    }

    @Test
    void theVolumesAreMappableObjects() throws Exception {
        String volume = call("GET", "/volumes", null, 200).get(0).get("id").asText();
        // A substring check on the serialized list is enough to find the volume's id field.
        assertTrue(call("GET", "/mappable-objects", null, 200).toString().contains("\"id\":\"" + volume + "\""));
        assertEquals(volume, call("GET", "/mappable-objects/" + volume, null, 200).get("id").asText());
    }

    @Test
    void theStorageSystemAndADriveAreIdentifiedUntilStopped() throws Exception {
        String drive = call("GET", "/drives", null, 200).get(0).get("id").asText();
        // Identifies the whole system and one drive at once; the DELETE stops all identification.
        call("POST", "/identify", "{\"storageSystem\":true,\"drives\":[\"" + drive + "\"]}", 204);
        call("DELETE", "/identify", null, 204);
        // An unknown pool ref answers 404 with retcode invalidReference.
        assertEquals("invalidReference", call("POST", "/identify", "{\"pools\":[\"bogus\"]}", 404).get("retcode").asText());
    }
}
