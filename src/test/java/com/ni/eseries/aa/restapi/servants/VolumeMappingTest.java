/*
 * Creates a host group, a host and two 1 GB volumes in the first pool, then maps both volumes to
 * the group without naming a LUN; the two LUNs assigned must differ. It then moves the second
 * mapping to the host and checks that a move to an id that is neither a host nor a group is
 * refused. Finally it deletes the moved mapping, checks it is gone, and removes what it made.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** Volumes mapped to a host group with LUNs the program picks, one moved to a host, then unmapped. */
class VolumeMappingTest {

    @Test
    void twoVolumesMappedToAHostGroupGetTheirOwnLunsAndOneMovesToAHost() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // Host group and host creation answer 201, while volume and mapping creation answer 200.
        String group = ok(app.call("POST", system + "/host-groups", "{\"name\":\"test_mapping_group\",\"hosts\":[]}"), 201).get("id").asText();
        String host = ok(app.call("POST", system + "/hosts", "{\"name\":\"test_mapping_host\"}"), 201).get("id").asText();
        String pool = ok(app.call("GET", system + "/storage-pools", null), 200).get(0).get("id").asText();
        String[] mappings = new String[2];
        String[] volumes = new String[2];
        int[] luns = new int[2];
        for (int i = 0; i < 2; i++) {
            volumes[i] = ok(app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool + "\",\"name\":\"test_mapped_" + i
                    + "\",\"sizeUnit\":\"gb\",\"size\":1,\"segSize\":0,\"dataAssuranceEnabled\":false}"), 200).get("id").asText();
            JsonNode mapping = ok(app.call("POST", system + "/volume-mappings",
                    "{\"mappableObjectId\":\"" + volumes[i] + "\",\"targetId\":\"" + group + "\"}"), 200);
            // mapRef names what the mapping points at, here the group; the mapping id and LUN are
            // kept for the later checks.
            assertEquals(group, mapping.get("mapRef").asText());
            mappings[i] = mapping.get("id").asText();
            luns[i] = mapping.get("lun").asInt();
        }
        assertNotEquals(luns[0], luns[1]);

        // The move changes mapRef to the host while volumeRef still names the second volume.
        JsonNode moved = ok(app.call("POST", system + "/volume-mappings/" + mappings[1] + "/move", "{\"targetId\":\"" + host + "\"}"), 200);
        assertEquals(host, moved.get("mapRef").asText());
        assertEquals(volumes[1], moved.get("volumeRef").asText());
        // A volume id given as the target is refused with 404 and the retcode invalidReference.
        JsonNode refused = ok(app.call("POST", system + "/volume-mappings/" + mappings[0] + "/move", "{\"targetId\":\"" + volumes[0] + "\"}"), 404);
        assertEquals("invalidReference", refused.get("retcode").asText());

        assertEquals(204, app.call("DELETE", system + "/volume-mappings/" + mappings[1], null).statusCode());
        // The raw list body is searched for the deleted mapping's id.
        String listed = app.call("GET", system + "/volume-mappings", null).body();
        assertFalse(listed.contains(mappings[1]), listed);

        // Cleanup statuses aren't checked, so a failed delete here doesn't fail the test; the
        // remaining mapping goes first, then the volumes, the host and the group.
        app.call("DELETE", system + "/volume-mappings/" + mappings[0], null);
        for (String volume : volumes) {
            app.call("DELETE", system + "/volumes/" + volume, null);
        }
        app.call("DELETE", system + "/hosts/" + host, null);
        app.call("DELETE", system + "/host-groups/" + group, null);
    }

}
