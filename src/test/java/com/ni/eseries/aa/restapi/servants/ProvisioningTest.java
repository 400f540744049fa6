/*
 * Runs the provisioning resources of one array added once in @BeforeAll, and all tests share it.
 * Each test takes free drives, or uses the pool labelled Disk_Pool_1, for what it creates. It
 * checks each reply with ok against the expected status and deletes what it made. Drives must be
 * available again afterwards, because freeDrives asserts exact counts and a leftover object would
 * make later tests fail. Capacities are compared in bytes, as multiples of GIB.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pools, volumes, thin volumes, flash cache, hot spares, host types and host ports on the stand-in array, through the REST resources. */
class ProvisioningTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * 1L << 30 = 1073741824 bytes. Because this is a long, products such as 3 * 1800 * GIB are
     * computed in long and do not overflow int.
     */
    private static final long GIB = 1L << 30;
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    /**
     * Prefixes the system path, passes the expected status to ok and returns the parsed JSON.
     */
    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, system + path, json), status);
    }

    /**
     * Takes the first count drives, in listing order, that are available and of the given media
     * type. The assert fails the test as soon as fewer are free; asking for 2 hdds with 3 free
     * returns the first two.
     */
    private static List<String> freeDrives(String media, int count) throws Exception {
        List<String> drives = new ArrayList<>();
        for (JsonNode d : call("GET", "/drives", null, 200)) {
            if (d.get("available").asBoolean() && d.get("driveMediaType").asText().equals(media) && drives.size() < count) {
                drives.add(d.get("id").asText());
            }
        }
        assertEquals(count, drives.size());
        return drives;
    }

    /**
     * Finds the pool by its label and fails the test with an AssertionError when no pool has it.
     */
    private static String diskPool1() throws Exception {
        for (JsonNode pool : call("GET", "/storage-pools", null, 200)) {
            if (pool.get("label").asText().equals("Disk_Pool_1")) {
                return pool.get("id").asText();
            }
        }
        throw new AssertionError("no Disk_Pool_1");
    }

    @Test
    void aDriveBecomesAHotSpareUntilItIsUnassigned() throws Exception {
        String drive = freeDrives("hdd", 1).get(0);
        call("POST", "/hot-spares", "{\"driveRef\":\"" + drive + "\"}", 200);
        assertTrue(call("GET", "/hot-spares", null, 200).get("driveRefs").toString().contains(drive));
        assertTrue(call("GET", "/drives/" + drive, null, 200).get("hotSpare").asBoolean());
        call("DELETE", "/hot-spares/" + drive, null, 204);
        assertFalse(call("GET", "/hot-spares", null, 200).get("driveRefs").toString().contains(drive));
        // Unassigning the same drive again gives 422 with retcode driveIsNotHotSpare.
        assertEquals("driveIsNotHotSpare", call("DELETE", "/hot-spares/" + drive, null, 422).get("retcode").asText());
    }

    @Test
    void theAccessVolumeHasItsLunAndController() throws Exception {
        JsonNode access = call("GET", "/access-volume", null, 200);
        // The test pins these values: LUN 7 on the first mapping, a non-empty WWN and an owning
        // controller id starting with "07".
        assertEquals(7, access.at("/mappings/0/lun").asInt());
        assertFalse(access.get("wwn").asText().isEmpty());
        assertTrue(access.get("currentControllerId").asText().startsWith("07"));
    }

    @Test
    void theDefaultHostTypeMoves() throws Exception {
        assertEquals("Linux DM-MP", call("GET", "/host-types/1", null, 200).get("name").asText());
        // Setting the default to 2 marks host type 2 as default, value 9 gives 404, and setting 0
        // afterwards clears the flag on 2.
        call("POST", "/host-types", "{\"value\":2}", 200);
        assertTrue(call("GET", "/host-types/2", null, 200).get("default").asBoolean());
        call("POST", "/host-types", "{\"value\":9}", 404);
        call("POST", "/host-types", "{\"value\":0}", 200);
        assertFalse(call("GET", "/host-types/2", null, 200).get("default").asBoolean());
    }

    @Test
    void aHostPortLeavesTheUnassociatedListWhenAHostTakesIt() throws Exception {
        JsonNode ports = call("GET", "/unassociated-host-ports", null, 200);
        String fc = null;
        for (JsonNode p : ports) {
            // The loop keeps overwriting fc, so the last fc port listed wins; fc stays null when
            // there is none.
            fc = p.get("type").asText().equals("fc") ? p.get("address").asText() : fc;
        }
        String host = call("POST", "/hosts", "{\"name\":\"prov_fc_host\",\"ports\":[{\"type\":\"fc\",\"port\":\"" + fc
                + "\",\"label\":\"prov_fc\"}]}", 201).get("id").asText();
        assertFalse(call("GET", "/unassociated-host-ports", null, 200).toString().contains(fc));
        // Deleting the host puts its port back on the unassociated list.
        call("DELETE", "/hosts/" + host, null, 204);
        assertTrue(call("GET", "/unassociated-host-ports", null, 200).toString().contains(fc));
    }

    @Test
    void aRaid1GroupOfChosenDrivesIsExpandedMigratedAndDeletedWithItsVolume() throws Exception {
        List<String> drives = freeDrives("hdd", 2);
        JsonNode group = call("POST", "/storage-pools", "{\"raidLevel\":\"raid1\",\"diskDriveIds\":[\"" + drives.get(0) + "\",\""
                + drives.get(1) + "\"],\"name\":\"prov_raid1\"}", 200);
        String id = group.get("id").asText();
        // Two drives in RAID 1 give 1800 GiB of raided space, as pinned here.
        assertEquals(1800 * GIB, group.get("totalRaidedSpace").asLong());
        // Migrating to raid5 is refused, while raid0 is accepted.
        call("POST", "/storage-pools/" + id + "/raid-type-migration", "{\"raidLevel\":\"raid5\"}", 422);
        assertEquals("raid0", call("POST", "/storage-pools/" + id + "/raid-type-migration", "{\"raidLevel\":\"raid0\"}", 200).get("raidLevel").asText());
        // The driveRef node of the first expansion candidate is pasted into the request as raw
        // JSON.
        JsonNode candidate = call("GET", "/storage-pools/" + id + "/expand", null, 200).get(0).get("driveRef");
        JsonNode expanded = call("POST", "/storage-pools/" + id + "/expand", "{\"drives\":" + candidate + "}", 200);
        // After the expansion the space is three times the earlier 1800 GiB, that is 5400 GiB.
        assertEquals(3 * 1800 * GIB, expanded.get("totalRaidedSpace").asLong());

        call("POST", "/volumes", "{\"poolId\":\"" + id + "\",\"name\":\"prov_in_raid1\",\"sizeUnit\":\"gb\",\"size\":10,\"segSize\":0,\"dataAssuranceEnabled\":false}", 200);
        // A group that still holds a volume is deleted only with delete-volumes=true.
        call("DELETE", "/storage-pools/" + id, null, 422);
        call("DELETE", "/storage-pools/" + id + "?delete-volumes=true", null, 204);
        assertFalse(call("GET", "/volumes", null, 200).toString().contains("prov_in_raid1"));
        // The two original drives and the expansion drive are all free again.
        assertEquals(3, freeDrives("hdd", 3).size());
    }

    @Test
    void aDiskPoolOfEightSsdsTakesThresholdsPriorityAndReservedDrives() throws Exception {
        // Serialised as a JSON array of the eight drive ids.
        String drives = JSON.writeValueAsString(freeDrives("ssd", 8));
        String id = call("POST", "/storage-pools", "{\"raidLevel\":\"raidDiskPool\",\"diskDriveIds\":" + drives
                + ",\"name\":\"prov_pool\"}", 200).get("id").asText();
        JsonNode data = call("POST", "/storage-pools/" + id, "{\"poolThreshold\":{\"thresholdType\":\"warning\",\"value\":60},"
                + "\"poolPriority\":{\"priorityType\":\"background\",\"priority\":\"low\"},\"reservedDriveCount\":3}", 200)
                .at("/volumeGroupData/diskPoolData");
        assertEquals(60, data.get("poolUtilizationWarningThreshold").asInt());
        assertEquals("low", data.get("backgroundOperationPriority").asText());
        assertEquals(3, data.get("reconstructionReservedDriveCount").asInt());
        // A critical threshold of 40, below the warning value of 60, is refused, and so is a
        // reserved drive count of 5 on this eight-drive pool.
        call("POST", "/storage-pools/" + id, "{\"poolThreshold\":{\"thresholdType\":\"critical\",\"value\":40}}", 422);
        call("POST", "/storage-pools/" + id, "{\"reservedDriveCount\":5}", 422);
        call("DELETE", "/storage-pools/" + id, null, 204);
    }

    @Test
    void drivesAreSelectedWithTheOptionalFiltersLeftOut() throws Exception {
        // Only count, RAID level and drive type are sent; the response lists the chosen drives.
        JsonNode drives = call("POST", "/drives", "{\"driveCount\":2,\"raidLevel\":\"raid1\",\"driveType\":\"hdd\"}", 200);
        assertEquals(2, drives.size());
        assertEquals("hdd", drives.get(1).get("driveMediaType").asText());
    }

    @Test
    void aVolumeTakesCacheOwnershipExpansionAndInitialization() throws Exception {
        // segSize and dataAssuranceEnabled left out, as optional
        String id = call("POST", "/volumes", "{\"poolId\":\"" + diskPool1() + "\",\"name\":\"prov_volume\",\"sizeUnit\":\"gb\",\"size\":10}", 200)
                .get("id").asText();
        String owner = call("GET", "/volumes/" + id, null, 200).get("currentManager").asText();
        String other = null;
        for (JsonNode controller : call("GET", "/graph", null, 200).get("controller")) {
            // other ends as the last controller whose ref differs from the owner's, so the next
            // request moves the volume to that controller.
            other = controller.get("controllerRef").asText().equals(owner) ? other : controller.get("controllerRef").asText();
        }
        JsonNode volume = call("POST", "/volumes/" + id, "{\"cacheSettings\":{\"readCacheEnable\":false,\"writeCacheEnable\":true},"
                + "\"owningControllerId\":\"" + other + "\"}", 200);
        assertFalse(volume.at("/cache/readCacheEnable").asBoolean());
        assertEquals(other, volume.get("currentManager").asText());
        // Renaming to Volume_1 is refused with 422.
        call("POST", "/volumes/" + id, "{\"name\":\"Volume_1\"}", 422);
        // One request restores both the name and the read cache.
        call("POST", "/volumes/" + id, "{\"name\":\"prov_volume\",\"cacheSettings\":{\"readCacheEnable\":true,\"writeCacheEnable\":true}}", 200);
        volume = call("GET", "/volumes/" + id, null, 200);
        assertEquals("prov_volume", volume.get("label").asText());
        assertTrue(volume.at("/cache/readCacheEnable").asBoolean());
        // expansionSize is the new total: the 10 GB volume ends at 20 GiB, 21474836480 bytes.
        call("POST", "/volumes/" + id + "/expand", "{\"expansionSize\":20,\"sizeUnit\":\"gb\"}", 200);
        assertEquals(20 * GIB, call("GET", "/volumes/" + id, null, 200).get("capacity").asLong());
        // An expansion to 99999 GB is refused.
        call("POST", "/volumes/" + id + "/expand", "{\"expansionSize\":99999,\"sizeUnit\":\"gb\"}", 422);
        assertEquals("initializing", call("POST", "/volumes/" + id + "/initialize", null, 200).get("action").asText());
        // A second initialize, sent while the first is still in progress, gives 422.
        call("POST", "/volumes/" + id + "/initialize", null, 422);
        call("DELETE", "/volumes/" + id, null, 204);
    }

    @Test
    void thinVolumesAreCreatedWithTheirRepositoryExpandedAndDeleted() throws Exception {
        String pool = diskPool1();
        // An open JSON prefix shared by the thin volumes below; each call appends its name,
        // virtual size and closing brace.
        String thin = "{\"poolId\":\"" + pool + "\",\"sizeUnit\":\"gb\",\"repositorySize\":8,\"maximumRepositorySize\":64,";
        String first = call("POST", "/thin-volumes", thin + "\"name\":\"prov_thin1\",\"virtualSize\":100}", 200).get("id").asText();
        JsonNode second = call("POST", "/thin-volumes", thin + "\"name\":\"prov_thin2\",\"virtualSize\":50}", 200);
        // A new thin volume starts with its 8 GB repository as its provisioned capacity: 8 * GIB =
        // 8589934592.
        assertEquals(8 * GIB, second.get("currentProvisionedCapacity").asLong());
        // A virtual size of 2 GB, below the 8 GB repository, is refused.
        call("POST", "/thin-volumes", thin + "\"name\":\"prov_thin3\",\"virtualSize\":2}", 422);
        assertTrue(call("GET", "/thin-volumes", null, 200).toString().contains("prov_thin2"));
        // The first thin volume's id appears in the concat repository list.
        assertTrue(call("GET", "/repositories/concat", null, 200).toString().contains(first));

        call("POST", "/thin-volumes/" + first + "/expand", "{\"sizeUnit\":\"gb\",\"newVirtualSize\":200}", 200);
        assertEquals(200 * GIB, call("GET", "/thin-volumes/" + first, null, 200).get("capacity").asLong());
        // Shrinking the virtual size from 200 GB to 50 GB is refused.
        call("POST", "/thin-volumes/" + first + "/expand", "{\"sizeUnit\":\"gb\",\"newVirtualSize\":50}", 422);
        call("DELETE", "/thin-volumes/" + first, null, 204);
        call("DELETE", "/thin-volumes/" + second.get("id").asText(), null, 204);
        // Deleting the thin volumes also removes the first one's repository.
        assertFalse(call("GET", "/repositories/concat", null, 200).toString().contains(first));
    }

    @Test
    void aManualThinRepositoryGrowsFromThePoolsFreeCapacity() throws Exception {
        JsonNode thin = call("POST", "/thin-volumes", "{\"poolId\":\"" + diskPool1() + "\",\"sizeUnit\":\"gb\",\"repositorySize\":8,"
                + "\"maximumRepositorySize\":64,\"name\":\"prov_manual\",\"virtualSize\":100,\"expansionPolicy\":\"manual\"}", 200);
        String id = thin.get("id").asText();
        // With the manual policy the repository is grown by request, from 8 GB to 16 GB.
        call("POST", "/thin-volumes/" + id + "/expand", "{\"sizeUnit\":\"gb\",\"newRepositorySize\":16}", 200);
        assertEquals(16 * GIB, call("GET", "/thin-volumes/" + id, null, 200).get("currentProvisionedCapacity").asLong());
        String repository = thin.get("repositoryRef").asText();
        String expand = "/repositories/concat/" + repository + "/expand";
        String grow = "{\"repositoryRef\":\"" + repository + "\",\"expansionCandidate\":{\"candType\":\"expansion\","
                + "\"expansionDescriptor\":{\"additionalCapacity\":";
        // The additional capacity is sent in bytes, 4 * GIB = 4294967296, and the aggregate
        // becomes 16 + 4 = 20 GiB.
        assertEquals(20 * GIB, call("POST", expand, grow + 4 * GIB + "}}}", 200).get("aggregateCapacity").asLong());
        // Asking for 40960 GiB more is refused.
        call("POST", expand, grow + 40960 * GIB + "}}}", 422);
        call("DELETE", "/thin-volumes/" + id, null, 204);
    }

    @Test
    void repositoryCandidatesFollowTheSystemDefaults() throws Exception {
        // The first volume listed serves as the base volume.
        String volume = call("GET", "/volumes", null, 200).get(0).get("id").asText();
        String request = "{\"baseVolumeRef\":\"" + volume + "\",\"percentCapacity\":20,\"concatVolumeType\":\"snapshot\"}";
        JsonNode single = call("POST", "/repositories/concat/single", "{\"candidateRequest\":" + request + "}", 200);
        // The offered capacity is a whole multiple of 4 GiB.
        assertEquals(0, single.get(0).get("capacity").asLong() % (4 * GIB));
        JsonNode multiple = call("POST", "/repositories/concat/multiple", "{\"candidateRequests\":[" + request + "]}", 200);
        // The single and the multiple resources give the same capacity for the same request.
        assertEquals(single.get(0).get("capacity"), multiple.get(0).get("capacity"));
    }

    @Test
    void aFlashCacheOfSsdsIsSuspendedResumedResizedAndDeleted() throws Exception {
        // A flash cache made from an hdd is refused.
        call("POST", "/flash-cache", "{\"name\":\"prov_hdd\",\"driveRefs\":" + JSON.writeValueAsString(freeDrives("hdd", 1)) + "}", 422);
        List<String> ssds = freeDrives("ssd", 3);
        // Two of the three SSDs start the cache. The third is added later, making 3 drives, and
        // then the first is removed, leaving 2.
        call("POST", "/flash-cache", "{\"name\":\"prov_cache\",\"driveRefs\":" + JSON.writeValueAsString(ssds.subList(0, 2)) + "}", 200);
        assertEquals("suspended", call("POST", "/flash-cache/suspend", null, 200).at("/flashCacheBase/status").asText());
        // Suspending a cache that is already suspended gives 422.
        call("POST", "/flash-cache/suspend", null, 422);
        assertEquals("optimal", call("POST", "/flash-cache/resume", null, 200).at("/flashCacheBase/status").asText());
        assertEquals(3, call("POST", "/flash-cache/addDrives", "{\"driveRef\":[\"" + ssds.get(2) + "\"]}", 200).get("driveRefs").size());
        assertEquals(2, call("POST", "/flash-cache/removeDrives", "{\"driveRef\":[\"" + ssds.get(0) + "\"]}", 200).get("driveRefs").size());
        assertEquals("prov_renamed", call("POST", "/flash-cache/configure", "{\"name\":\"prov_renamed\"}", 200).get("label").asText());
        call("DELETE", "/flash-cache", null, 204);
        call("GET", "/flash-cache", null, 404);
        // All three SSDs are available again after the delete.
        assertEquals(3, freeDrives("ssd", 3).size());
    }

    @Test
    void aTaggedThinVolumeIsCreatedThroughTheServiceCatalog() throws Exception {
        JsonNode thin = call("POST", "/ssc/volumes", "{\"poolId\":\"" + diskPool1() + "\",\"name\":\"prov_ssc_thin\",\"size\":10,"
                + "\"sizeUnit\":\"gb\",\"thinProvision\":true,\"metaTags\":[{\"key\":\"ssc\",\"value\":\"thin\"}]}", 200);
        assertEquals("prov_ssc_thin", thin.get("name").asText());
        // The volume is deleted through /thin-volumes, since it was created as a thin volume.
        call("DELETE", "/thin-volumes/" + thin.get("id").asText(), null, 204);
    }

    @Test
    void diskPoolsAreThinProvisioningCapable() throws Exception {
        boolean capable = false;
        for (JsonNode pool : call("GET", "/ssc/pools", null, 200)) {
            // The OR over all pools passes if any Disk_Pool_1 entry reports itself thin
            // provisioning capable.
            capable |= pool.get("name").asText().equals("Disk_Pool_1") && pool.get("thinProvisioningCapable").asBoolean();
        }
        assertTrue(capable);
    }
}
