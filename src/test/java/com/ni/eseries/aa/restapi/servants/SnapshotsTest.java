/*
 * Exercises the snapshot endpoints of one system that is added once before all tests. Each test
 * makes its own base volumes in the first storage pool through volume, and deletes the groups it
 * creates. Snapshot groups take images, show one in a view and roll back; schedules of three kinds
 * are created and read back. Consistency groups gather members, take one image per member, show
 * views and roll back; a read-only view turns read-write, and a legacy snapshot is changed and
 * removed. Rollbacks are followed by polling the base volume's action field through awaitAction.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Snapshot groups, images and views, consistency groups and legacy snapshots of volumes made for them. */
class SnapshotsTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Shared by every test and set in addTheArray, which JUnit runs before any test in the class.
     */
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    /**
     * Always picks the pool at index 0 of the storage-pools list, so at least one pool must exist;
     * it creates a 10 GB volume and returns its id.
     */
    private static String volume(String name) throws Exception {
        String pool = ok(app.call("GET", system + "/storage-pools", null), 200).get(0).get("id").asText();
        return ok(app.call("POST", system + "/volumes", "{\"poolId\":\"" + pool + "\",\"name\":\"" + name
                + "\",\"sizeUnit\":\"gb\",\"size\":10,\"segSize\":0,\"dataAssuranceEnabled\":false}"), 200).get("id").asText();
    }

    /** Waits until the program reads the volume under the action ("none" once it has ended). */
    private static void awaitAction(String volume, String action) throws Exception {
        // Polls every 100 ms for up to 30 seconds, reading the action afresh each round; once the
        // deadline passes, the assertion fails with the awaited action as its message.
        for (long end = System.currentTimeMillis() + 30_000; !action.equals(ok(app.call("GET", system + "/volumes/" + volume, null), 200)
                .get("action").asText()); Thread.sleep(100)) {
            assertTrue(System.currentTimeMillis() < end, action);
        }
    }

    @Test
    void aSnapshotGroupTakesImagesShowsOneInAViewAndRollsBack() throws Exception {
        String base = volume("sg_test_base");
        String group = "{\"baseMappableObjectId\":\"" + base + "\",\"name\":\"sg_test\","
                + "\"repositoryPercentage\":20,\"warningThreshold\":80,\"autoDeleteLimit\":30,\"fullPolicy\":\"failbasewrites\"}";
        String id = ok(app.call("POST", system + "/snapshot-groups", group), 200).get("id").asText();
        // Posting the identical group body a second time is refused with 422.
        assertEquals(422, app.call("POST", system + "/snapshot-groups", group).statusCode());
        String image = ok(app.call("POST", system + "/snapshot-images", "{\"groupId\":\"" + id + "\"}"), 200).get("id").asText();
        // A second image is taken so that snapshotCount reads 2; only the first image is used for
        // the view and the rollback.
        ok(app.call("POST", system + "/snapshot-images", "{\"groupId\":\"" + id + "\"}"), 200);
        assertEquals(2, ok(app.call("GET", system + "/snapshot-groups/" + id, null), 200).get("snapshotCount").asInt());
        String view = ok(app.call("POST", system + "/snapshot-volumes", "{\"snapshotImageId\":\"" + image
                + "\",\"name\":\"sg_test_view\",\"viewMode\":\"readWrite\"}"), 200).get("id").asText();
        // The rollback goes through the SYMbol tunnel with the image id in pitRef and answers the
        // plain string ok; its progress shows on the base volume.
        assertEquals("ok", ok(app.call("POST", system + "/symbol/startPITRollback", "{\"pitRef\":[\"" + image + "\"]}"), 200).asText());
        // Waiting first for rollback and then for none shows the rollback both began and ended;
        // waiting for none alone could pass before it starts.
        awaitAction(base, "rollback");
        awaitAction(base, "none");

        assertEquals(204, app.call("DELETE", system + "/snapshot-volumes/" + view, null).statusCode());
        assertEquals(204, app.call("DELETE", system + "/snapshot-groups/" + id, null).statusCode());
        // Deleting the group takes its images with it, so the first image now reads as 404.
        assertEquals(404, app.call("GET", system + "/snapshot-images/" + image, null).statusCode());
    }

    @Test
    void weeklyDailyAndMonthlySchedulesReadBackAsAsked() throws Exception {
        String base = volume("schedule_test_base");
        // Appended to every schedule's body and to every expected calendar, so each read-back must
        // carry it unchanged.
        String times = "\"dailySchedule\":{\"startTime\":480,\"intervalMinutes\":240,\"timesPerDay\":3}";
        // Maps each scheduleMethod to its extra fields, each fragment ending in a comma so it can
        // sit before times; daily has none.
        Map<String, String> asked = Map.of("weekly", "\"daysOfWeek\":[\"monday\",\"friday\"],", "daily", "",
                "monthlyDate", "\"monthsOfYear\":[\"january\",\"july\"],\"daysOfMonth\":[\"day1\",\"lastDay\"],");
        for (Map.Entry<String, String> schedule : asked.entrySet()) {
            ok(app.call("POST", system + "/snapshot-groups", "{\"baseMappableObjectId\":\"" + base + "\",\"name\":\"schedule_" + schedule.getKey()
                    + "\",\"repositoryPercentage\":20,\"warningThreshold\":80,\"autoDeleteLimit\":30,\"fullPolicy\":\"failbasewrites\",\"schedule\":"
                    + "{\"action\":\"createPIT\",\"scheduleMethod\":\"" + schedule.getKey() + "\"," + schedule.getValue() + times
                    + ",\"startDate\":1700000000,\"endDate\":0,\"timezone\":{}}}"), 200);
        }
        JsonNode schedules = ok(app.call("GET", system + "/snapshot-schedules", null), 200);
        // Counts all schedules on the system, so the 3 holds only while no other test here creates
        // one.
        assertEquals(3, schedules.size());
        for (JsonNode schedule : schedules) {
            JsonNode calendar = schedule.get("schedule").get("calendar");
            String method = calendar.get("scheduleMethod").asText();
            assertEquals("createPIT", schedule.get("action").asText());
            // The expected calendar is rebuilt from the same fragments; for weekly, that is
            // daysOfWeek plus dailySchedule. A monthlyDate schedule reads back under the
            // monthlyByDate key, hence the swap, and JsonNode equality ignores field order.
            assertEquals(JSON.readTree("{" + asked.get(method) + times + "}"),
                    calendar.get(method.equals("monthlyDate") ? "monthlyByDate" : method));
        }
    }

    @Test
    void aConsistencyGroupTakesASnapshotOfTwoMembersShowsItAndRollsBack() throws Exception {
        // the optional fields left out take their declared defaults
        String cg = ok(app.call("POST", system + "/consistency-groups", "{\"name\":\"cg_test\"}"), 200).get("cgRef").asText();
        // After the loop these hold the last member's body and volume: member drives the duplicate
        // add, and base drives the rollback wait.
        String member = null;
        String base = null;
        for (String name : new String[] {"cg_test_a", "cg_test_b"}) {
            base = volume(name);
            member = "{\"volumeId\":\"" + base + "\"}";
            // Adding a member answers 201, not the 200 most creates here give.
            ok(app.call("POST", system + "/consistency-groups/" + cg + "/member-volumes", member), 201);
        }
        // Re-adding the second volume is refused with 422.
        assertEquals(422, app.call("POST", system + "/consistency-groups/" + cg + "/member-volumes", member).statusCode());
        // One image comes back per member, so two here.
        JsonNode images = ok(app.call("POST", system + "/consistency-groups/" + cg + "/snapshots", null), 200);
        assertEquals(2, images.size());
        ok(app.call("POST", system + "/consistency-groups/" + cg + "/views", "{\"name\":\"cg_test_view\",\"pitSequenceNumber\":"
                + images.get(0).get("pitSequenceNumber") + ",\"accessMode\":\"readOnly\"}"), 201);
        // The single view request yields a view per member, so two snapshot volumes must carry
        // this group's id.
        int views = 0;
        for (JsonNode view : ok(app.call("GET", system + "/snapshot-volumes", null), 200)) {
            views += view.get("consistencyGroupId").asText().equals(cg) ? 1 : 0;
        }
        assertEquals(2, views);
        // Rollback is addressed by the first image's sequence number and answers 204.
        ok(app.call("POST", system + "/consistency-groups/" + cg + "/snapshots/" + images.get(0).get("pitSequenceNumber") + "/rollback", null), 204);
        // Only the last member's volume is watched for the rollback's start and end.
        awaitAction(base, "rollback");
        awaitAction(base, "none");

        assertEquals(204, app.call("DELETE", system + "/consistency-groups/" + cg, null).statusCode());
    }

    @Test
    void aBatchOfMembersAddedToAConsistencyGroupAnswersWithTheNewMembersOnly() throws Exception {
        String cg = ok(app.call("POST", system + "/consistency-groups", "{\"name\":\"cg_batch_test\"}"), 200).get("cgRef").asText();
        ok(app.call("POST", system + "/consistency-groups/" + cg + "/member-volumes", "{\"volumeId\":\"" + volume("cg_batch_a") + "\"}"), 201);
        String base = volume("cg_batch_b");
        // Asks for a repository candidate at 20 percent of the base's capacity. The first
        // candidate returned is passed unchanged in the batch body, keyed by the volume id.
        JsonNode candidate = ok(app.call("POST", system + "/repositories/concat/single", "{\"candidateRequest\":{\"baseVolumeRef\":\""
                + base + "\",\"percentCapacity\":20,\"concatVolumeType\":\"snapshot\"}}"), 200).get(0).get("candidate");
        JsonNode added = ok(app.call("POST", system + "/consistency-groups/" + cg + "/member-volumes/batch",
                "{\"volumeToCandidates\":{\"" + base + "\":" + candidate + "}}"), 200);
        // The answer lists only the member added by this batch, not the one added before it, so
        // its size is 1.
        assertEquals(1, added.size(), added.toString());
        assertEquals(base, added.get(0).get("volumeId").asText());
        assertEquals(204, app.call("DELETE", system + "/consistency-groups/" + cg, null).statusCode());
    }

    @Test
    void aReadOnlyViewBecomesReadWriteAndTheRepositoriesReportTheirUse() throws Exception {
        // the optional fields left out take their declared defaults
        String id = ok(app.call("POST", system + "/snapshot-groups", "{\"baseMappableObjectId\":\"" + volume("util_test_base")
                + "\",\"name\":\"util_test\"}"), 200).get("id").asText();
        String image = ok(app.call("POST", system + "/snapshot-images", "{\"groupId\":\"" + id + "\"}"), 200).get("id").asText();
        String view = ok(app.call("POST", system + "/snapshot-volumes", "{\"snapshotImageId\":\"" + image
                + "\",\"name\":\"util_test_view\",\"viewMode\":\"readOnly\"}"), 200).get("id").asText();
        // The conversion makes the view read-write, and the posted fullThreshold reads back as
        // fullWarnThreshold.
        JsonNode rw = ok(app.call("POST", system + "/snapshot-volumes/" + view + "/convertReadOnly", "{\"fullThreshold\":60}"), 200);
        assertEquals("readWrite", rw.get("accessMode").asText());
        assertEquals(60, rw.get("fullWarnThreshold").asInt());

        JsonNode group = ok(app.call("GET", system + "/snapshot-groups/" + id + "/repository-utilization", null), 200);
        // The group's utilization reports the same repositoryCapacity as the group record itself.
        assertEquals(ok(app.call("GET", system + "/snapshot-groups/" + id, null), 200).get("repositoryCapacity").asLong(),
                group.get("repositoryCapacity").asLong());
        // The system-wide utilization only needs to mention this group's id somewhere in its JSON.
        assertTrue(ok(app.call("GET", system + "/snapshot-groups/repository-utilization", null), 200).toString().contains(id));
        // The converted view's repositoryCapacity matches the one in its own utilization record.
        assertEquals(rw.get("repositoryCapacity").asLong(), ok(app.call("GET", system + "/snapshot-volumes/" + view
                + "/repository-utilization", null), 200).get("repositoryCapacity").asLong());
        assertEquals(204, app.call("DELETE", system + "/snapshot-groups/" + id, null).statusCode());
    }

    @Test
    void aLegacySnapshotIsCreatedChangedRecreatedAndDeleted() throws Exception {
        // Legacy snapshots answer a create with 201.
        String id = ok(app.call("POST", system + "/legacy-snapshots", "{\"baseVolumeId\":\"" + volume("legacy_test_base")
                + "\",\"name\":\"legacy_test\"}"), 201).get("id").asText();
        // One call renames the snapshot, changes its threshold and recreates it. repFullPolicy
        // reads back as failbasewrites even though no body here sets it.
        JsonNode changed = ok(app.call("POST", system + "/legacy-snapshots/" + id, "{\"warningThreshold\":50,\"newName\":\"legacy_new\","
                + "\"recreateSnapshot\":true}"), 200);
        assertEquals(50, changed.get("fullWarnThreshold").asInt());
        assertEquals("legacy_new", changed.get("label").asText());
        assertEquals("failbasewrites", changed.get("repFullPolicy").asText());
        // The utilization record names the snapshot through snapRef.
        assertEquals(id, ok(app.call("GET", system + "/legacy-snapshots/" + id + "/repository-utilization", null), 200)
                .get("snapRef").asText());

        assertEquals(204, app.call("DELETE", system + "/legacy-snapshots/" + id, null).statusCode());
        assertEquals(404, app.call("GET", system + "/legacy-snapshots/" + id, null).statusCode());
    }
}
