/*
 * Creates two workloads, one with a profileId attribute, and a volume whose workloadId tag points
 * at the first. Copying the first workload with changeVolumeTags must carry its attributes over
 * and repoint the volume's tag at the copy, while the second workload stays as it was. Deleting
 * the copy must clear the volume's tag and make the copy answer 404. The volume and the workloads
 * are then removed.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** Workloads created, copied with their volumes' tags, and deleted. */
class WorkloadTest {

    @Test
    void aCopyTakesOverTheVolumeTagsAndItsDeleteRemovesThem() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        JsonNode first = ok(app.call("POST", system + "/workloads",
                "{\"name\":\"test_workload_a\",\"workloadAttributes\":[{\"key\":\"profileId\",\"value\":\"db\"}]}"));
        JsonNode second = ok(app.call("POST", system + "/workloads", "{\"name\":\"test_workload_b\",\"workloadAttributes\":[]}"));
        String pool = ok(app.call("GET", system + "/storage-pools", null)).get(0).get("id").asText();
        // The volume is created with its tag under metaTags, and the tag is read back below under
        // metadata.
        String volume = ok(app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool + "\",\"name\":\"test_workload_volume\","
                + "\"sizeUnit\":\"gb\",\"size\":1,\"segSize\":0,\"dataAssuranceEnabled\":false,"
                + "\"metaTags\":[{\"key\":\"workloadId\",\"value\":\"" + first.get("id").asText() + "\"}]}")).get("id").asText();

        JsonNode copy = ok(app.call("POST", system + "/workloads/" + first.get("id").asText() + "/copy",
                "{\"newWorkloadName\":\"test_workload_c\",\"changeVolumeTags\":true}"));
        // JsonNode equality is deep, so the two attribute arrays must match element for element.
        assertEquals(first.get("workloadAttributes"), copy.get("workloadAttributes"));
        String tags = "/volumes/" + volume;
        // The whole metadata array is compared, so the tag naming the first workload must have
        // been replaced, not joined by a second entry.
        assertEquals("[{\"key\":\"workloadId\",\"value\":\"" + copy.get("id").asText() + "\"}]",
                ok(app.call("GET", system + tags, null)).get("metadata").toString());
        // The unrelated workload keeps its name through the copy.
        assertEquals("test_workload_b", ok(app.call("GET", system + "/workloads/" + second.get("id").asText(), null)).get("name").asText());

        assertEquals(204, app.call("DELETE", system + "/workloads/" + copy.get("id").asText(), null).statusCode());
        // Once the copy is deleted, the volume has no tags left at all.
        assertEquals("[]", ok(app.call("GET", system + tags, null)).get("metadata").toString());
        assertEquals(404, app.call("GET", system + "/workloads/" + copy.get("id").asText(), null).statusCode());

        // tags holds the volume's path, so this deletes the volume; the statuses of these deletes
        // aren't checked.
        app.call("DELETE", system + tags, null);
        app.call("DELETE", system + "/workloads/" + first.get("id").asText(), null);
        app.call("DELETE", system + "/workloads/" + second.get("id").asText(), null);
    }

}
