/*
 * Adds the local array once and runs volume copy jobs through three cases. An offline copy is
 * stopped, reprioritised and deleted. An online copy reads its source through a snapshot view that
 * is cleaned up when the copy is deleted. A third copy is refused because its target is smaller.
 * volume creates a volume of the given size in the first pool and returns its id. copy posts a job
 * at priority0 and returns the raw response, so callers can check any status.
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

/** A volume copy between two volumes of the array: made (and so started), read, stopped, removed. */
class VolumeCopyTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    private static String volume(String name, int gb) throws Exception {
        String pool = ok(app.call("GET", system + "/storage-pools", null), 200).get(0).get("id").asText();
        return ok(app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool + "\",\"name\":\"" + name + "\",\"sizeUnit\":\"gb\",\"size\":"
                + gb + ",\"segSize\":0,\"dataAssuranceEnabled\":false}"), 200).get("id").asText();
    }

    /**
     * options is spliced in just before the closing brace, so it must be empty or begin with a
     * comma, as in the online case.
     */
    private static HttpResponse<String> copy(String source, String target, String options) throws Exception {
        return app.call("POST", system + "/volume-copy-jobs", "{\"sourceId\":\"" + source + "\",\"targetId\":\"" + target
                + "\",\"copyPriority\":\"priority0\"" + options + "}");
    }

    @Test
    void aCopyIsMadeAndRunsUntilItIsStoppedAndRemoved() throws Exception {
        JsonNode pair = ok(copy(volume("copy_source", 1), volume("copy_target", 1), ""), 200);
        String id = pair.get("id").asText();
        // The job reports inProgress as soon as it is created, and its control resource gives a
        // positive time to completion while it runs.
        assertEquals("inProgress", pair.get("status").asText());
        JsonNode progress = ok(app.call("GET", system + "/volume-copy-jobs-control/" + id, null), 200);
        assertTrue(progress.get("timeToCompletion").asInt() > 0, progress.toString());

        // After stop the job reads as halted, and its priority can still be changed from priority0
        // to priority4.
        ok(app.call("POST", system + "/volume-copy-jobs-control/" + id + "?control=stop", null), 200);
        assertEquals("halted", ok(app.call("GET", system + "/volume-copy-jobs/" + id, null), 200).get("status").asText());
        JsonNode changed = ok(app.call("POST", system + "/volume-copy-jobs/" + id, "{\"copyPriority\":\"priority4\"}"), 200);
        assertEquals("priority4", changed.get("copyPriority").asText());

        // Deleting answers 204, and the job's id then gives 404.
        assertEquals(204, app.call("DELETE", system + "/volume-copy-jobs/" + id, null).statusCode());
        assertEquals(404, app.call("GET", system + "/volume-copy-jobs/" + id, null).statusCode());
    }

    @Test
    void anOnlineCopyRunsFromASnapshotViewOfItsSource() throws Exception {
        String source = volume("online_source", 1);
        JsonNode pair = ok(copy(source, volume("online_target", 1), ",\"onlineCopy\":true"), 200);
        String id = pair.get("id").asText();
        // With onlineCopy, the pair's sourceVolume is not the source volume but a snapshot view,
        // whose baseVol must name the source.
        String view = system + "/snapshot-volumes/" + pair.get("sourceVolume").asText();
        assertEquals(source, ok(app.call("GET", view, null), 200).get("baseVol").asText());
        assertTrue(ok(app.call("GET", system + "/volume-copy-jobs-control/" + id, null), 200).get("timeToCompletion").asInt() > 0);
        // Follows the pair's pgRef to its snapshot group, the group's repositoryVolume to a concat
        // repository, and that repository's first memberRefs entry to a volume.
        String group = system + "/snapshot-groups/" + pair.get("pgRef").asText();
        String repository = system + "/repositories/concat/" + ok(app.call("GET", group, null), 200).get("repositoryVolume").asText();
        String member = ok(app.call("GET", repository, null), 200).get("memberRefs").get(0).asText();

        // The view, its group and the group's repository go with the copy; the repository's volume is kept
        ok(app.call("POST", system + "/volume-copy-jobs-control/" + id + "?control=stop", null), 200);
        // The delete carries retainRepositories=true; each removed resource must then answer 404,
        // with its path as the failure message.
        assertEquals(204, app.call("DELETE", system + "/volume-copy-jobs/" + id + "?retainRepositories=true", null).statusCode());
        for (String gone : new String[] {view, group, repository}) {
            assertEquals(404, app.call("GET", gone, null).statusCode(), gone);
        }
        ok(app.call("GET", system + "/volumes/" + member, null), 200);
    }

    @Test
    void aTargetSmallerThanItsSourceIsRefused() throws Exception {
        // A 2 GB source against a 1 GB target; if the status isn't 422, the reply body is the
        // failure message.
        HttpResponse<String> refused = copy(volume("copy_big_source", 2), volume("copy_small_target", 1), "");
        assertEquals(422, refused.statusCode(), refused.body());
    }
}
