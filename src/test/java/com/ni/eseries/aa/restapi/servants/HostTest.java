/*
 * Creates a host, reads it back, maps a volume to it and deletes it, then renames host groups,
 * against a system added once before the tests. Each test deletes what it created at its end.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A host created on the array, read back and given a volume; host groups renamed. */
class HostTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void aCreatedHostIsReadBackAndAVolumeIsMappedToIt() throws Exception {
        JsonNode host = ok(app.call("POST", system + "/hosts", "{\"name\":\"test_host\"}"), 201);
        String id = host.get("id").asText();
        assertEquals("test_host", ok(app.call("GET", system + "/hosts/" + id, null), 200).get("label").asText());

        String volume = ok(app.call("GET", system + "/volumes", null), 200).get(0).get("id").asText();
        // The volume is mapped straight to the host by id, and the answer names the mapped volume.
        JsonNode mapping = ok(app.call("POST", system + "/volume-mappings",
                "{\"mappableObjectId\":\"" + volume + "\",\"targetId\":\"" + id + "\"}"), 200);
        assertEquals(volume, mapping.get("volumeRef").asText());
        boolean listed = false;
        // All mappings are scanned, since the list can hold other mappings; one must pair the host
        // id as mapRef with the volume.
        for (JsonNode m : ok(app.call("GET", system + "/volume-mappings", null), 200)) {
            listed |= m.get("mapRef").asText().equals(id) && m.get("volumeRef").asText().equals(volume);
        }
        assertTrue(listed);

        // 204 confirms the host is gone before the test ends.
        assertEquals(204, app.call("DELETE", system + "/hosts/" + id, null).statusCode());
    }

    @Test
    void aHostGroupIsRenamedButNotToAnotherGroupsName() throws Exception {
        String first = ok(app.call("POST", system + "/host-groups", "{\"name\":\"test_group_a\",\"hosts\":[]}"), 201).get("id").asText();
        String second = ok(app.call("POST", system + "/host-groups", "{\"name\":\"test_group_b\",\"hosts\":[]}"), 201).get("id").asText();
        // Renaming to a name another group already holds is refused with 422; a free name then
        // succeeds and comes back as the label.
        assertEquals(422, app.call("POST", system + "/host-groups/" + second, "{\"name\":\"test_group_a\"}").statusCode());
        assertEquals("test_group_c", ok(app.call("POST", system + "/host-groups/" + second, "{\"name\":\"test_group_c\"}"), 200)
                .get("label").asText());

        // These deletes don't check their status and run only when every assertion above passed.
        app.call("DELETE", system + "/host-groups/" + first, null);
        app.call("DELETE", system + "/host-groups/" + second, null);
    }
}
