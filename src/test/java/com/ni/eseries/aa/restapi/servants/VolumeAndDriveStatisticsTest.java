/*
 * Checks the array's performance statistics for the system added once before all tests. Raw volume
 * and drive statistics must cover exactly the ids the array lists, including thin volumes and
 * snapshot views made for the test. Historical statistics are read by type and come from the
 * program's own polls. Analysed statistics exist only after two polls, so analysedVolumeStatistics
 * waits for them. The helpers get and post prefix each path with the system's path and check the
 * status through Webapp.ok.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The array's performance statistics: raw from the array, and historical from the program's polls. */
class VolumeAndDriveStatisticsTest {
    private static Webapp app;
    /**
     * The system's resource path returned by addSystem; every request path is appended to it.
     */
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    /** The analysed volume statistics, once two polls have made them. */
    private static JsonNode analysedVolumeStatistics() throws Exception {
        JsonNode volumes = get("/analysed-volume-statistics", 200);
        for (long end = System.currentTimeMillis() + 90_000; volumes.isEmpty(); Thread.sleep(1000)) {
            assertTrue(System.currentTimeMillis() < end, "no analysed statistics after two polls");
            volumes = get("/analysed-volume-statistics", 200);
        }
        return volumes;
    }

    private static JsonNode get(String path, int status) throws Exception {
        return ok(app.call("GET", system + path, null), status);
    }

    /**
     * Collects the text of one field from each element; duplicate values collapse into one entry.
     */
    private static Set<String> ids(JsonNode objects, String field) {
        Set<String> ids = new HashSet<>();
        objects.forEach(o -> ids.add(o.get(field).asText()));
        return ids;
    }

    @Test
    void rawStatisticsCoverEachVolumeAndDrive() throws Exception {
        assertEquals(ids(get("/volumes", 200), "id"), ids(get("/volume-statistics", 200), "volumeId"));
        assertEquals(ids(get("/drives", 200), "id"), ids(get("/drive-statistics", 200), "diskId"));
    }

    /**
     * Expects 200 and returns the created object's id.
     */
    private static String post(String path, String json) throws Exception {
        return ok(app.call("POST", system + path, json), 200).get("id").asText();
    }

    @Test
    void thePollCoversThinVolumesAndSnapshotViews() throws Exception {
        String pool = null;
        for (JsonNode p : get("/storage-pools", 200)) {
            // Builds the start of a JSON object for the last pool whose RAID level is
            // raidDiskPool; each volume body below completes it.
            pool = p.get("raidLevel").asText().equals("raidDiskPool") ? "{\"poolId\":\"" + p.get("id").asText() + "\",\"sizeUnit\":\"gb\"," : pool;
        }
        String base = post("/volumes", pool + "\"name\":\"stats_base\",\"size\":1,\"segSize\":0,\"dataAssuranceEnabled\":false}");
        String group = post("/snapshot-groups", "{\"baseMappableObjectId\":\"" + base + "\",\"name\":\"stats_group\",\"repositoryPercentage\":20,"
                + "\"warningThreshold\":80,\"autoDeleteLimit\":1,\"fullPolicy\":\"purgepit\"}");
        String image = post("/snapshot-images", "{\"groupId\":\"" + group + "\"}");
        String view = post("/snapshot-volumes", "{\"snapshotImageId\":\"" + image + "\",\"name\":\"stats_view\",\"viewMode\":\"readOnly\"}");
        String thin = post("/thin-volumes", pool + "\"name\":\"stats_thin\",\"virtualSize\":100,\"repositorySize\":8,\"maximumRepositorySize\":64}");
        // Polls raw statistics once a second for up to 60 s until the base volume, the snapshot
        // view and the thin volume all appear.
        for (long end = System.currentTimeMillis() + 60_000; !ids(get("/volume-statistics", 200), "volumeId").containsAll(Set.of(base, view, thin));
                Thread.sleep(1000)) {
            assertTrue(System.currentTimeMillis() < end, "no statistics poll with the view and the thin volume");
        }
        // The base volume is deleted last, after the snapshot group made on it.
        assertEquals(204, app.call("DELETE", system + "/thin-volumes/" + thin, null).statusCode());
        assertEquals(204, app.call("DELETE", system + "/snapshot-groups/" + group, null).statusCode());
        assertEquals(204, app.call("DELETE", system + "/volumes/" + base, null).statusCode());
    }

    @Test
    void historicalStatisticsAreReadByType() throws Exception {
        String types = get("/historical-statistics/supported-types", 200).toString();
        assertTrue(types.contains("\"drive\"") && types.contains("\"volume\""), types);
        JsonNode volumes = get("/historical-statistics?type=volume", 200);
        // Waits up to 60 s, polling every 500 ms, for a poll to have stored volume statistics.
        for (long end = System.currentTimeMillis() + 60_000; volumes.get("volumeStats").isEmpty(); Thread.sleep(500)) {
            assertTrue(System.currentTimeMillis() < end, "no statistics poll");
            volumes = get("/historical-statistics?type=volume", 200);
        }
        // Asking for type volume leaves diskStats null, and the raw read for type drive leaves
        // volumeStats null.
        assertTrue(volumes.get("diskStats").isNull(), volumes.toString());
        assertTrue(get("/historical-statistics/raw?type=drive", 200).get("volumeStats").isNull());
        assertEquals("invalidQueryParam", get("/historical-statistics?type=bogus", 422).get("retcode").asText());
    }

    @Test
    void analysedStatisticsComeAfterTwoPollsAndAreSelectedById() throws Exception {
        JsonNode volumes = analysedVolumeStatistics();
        String volume = volumes.get(0).get("volumeId").asText();
        // The ids are given as a comma-separated list. An unknown id such as bogus is skipped, so
        // only the one known volume comes back.
        JsonNode selected = get("/analysed-volume-statistics/" + volume + ",bogus", 200);
        assertEquals(1, selected.size(), selected.toString());
        assertTrue(selected.get(0).get("combinedIOps").asDouble() > 0, selected.toString());
        JsonNode drives = get("/analysed-drive-statistics", 200);
        String drive = drives.get(0).get("diskId").asText();
        // Analysed drive statistics must cover exactly the drives the array lists.
        assertEquals(ids(get("/drives", 200), "id"), ids(drives, "diskId"));
        assertEquals(drive, get("/analysed-drive-statistics/" + drive, 200).get(0).get("diskId").asText());
    }

    @Test
    void writesThatAllHitTheCacheMakeNoPhysicalWrites() throws Exception {
        JsonNode volumes = analysedVolumeStatistics();
        // the stand-in array counts every write as a cache hit
        for (JsonNode volume : volumes) {
            // When every write hits the cache, write hits equal writes and no physical write IOPS
            // remain.
            assertEquals(volume.get("writeOps").asDouble(), volume.get("writeHitOps").asDouble(), volume.toString());
            assertEquals(0.0, volume.get("writePhysicalIOps").asDouble(), volume.toString());
        }
    }

    @Test
    void aDriveRecordWithoutReadOrWriteIOpsIsRead() throws Exception {
        // null readIOps and writeIOps must still deserialize, and both physical IOPS values then
        // read as 0.0.
        AnalysedDiskStatistics drive = ObjectMapperFactory.getObjectMapper()
                .readValue("{\"diskId\":\"d\",\"readIOps\":null,\"writeIOps\":null}", AnalysedDiskStatistics.class);
        assertEquals(0.0, drive.getReadPhysicalIOps());
        assertEquals(0.0, drive.getWritePhysicalIOps());
    }
}
