/*
 * Runs the firmware endpoints end to end. Each test builds a package in memory, uploads it, starts
 * a controller upgrade or a drive update, then polls until the array reports the new state. The
 * three package builders write just the header layouts the upload side reads, so a test can vary
 * only the version, board list or drive model that the compatibility checks look at. upgrade and
 * await are the shared polling loops, and each fails the test by assertion once its deadline
 * passes rather than blocking forever. All tests share the one system added before them, which is
 * why each test uses its own file names, versions and drive index.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Controller firmware, NVSRAM and drive firmware upgrades with packages made here from what the
 * project's package parsers read (header fields), sent to the stand-in array.
 */
class FirmwareUpgradeTest {
    /**
     * One parser is reused for every response body in the class.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Webapp app;
    /**
     * Path prefix of the added array as returned by addSystem; every per-system URL is built by
     * appending to it.
     */
    private static String system;

    /**
     * Runs once before any test, so every test talks to the same registered system.
     */
    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void theControllersRunTheUploadedFirmwareAndNvsramAfterTheirReboot() throws Exception {
        upload("CFW_08900000_up.dlp", controllerFirmware("08.90.00.00", "SIB1"));
        upload("N2800-890000-001.dlp", nvsram("N2800-890000-001"));
        // The file names in the request must match the names given at upload. allowDowngrade is
        // set because the tests of this class install 08.90, 08.91 and 08.92 in no fixed order, so
        // the running version may already be newer.
        HttpResponse<String> done = upgrade("", "{\"cfwFile\":\"CFW_08900000_up.dlp\",\"nvsramFile\":\"N2800-890000-001.dlp\",\"allowDowngrade\":true}");
        assertEquals(200, done.statusCode(), done.body());
        // upgrade returning only means the job stopped running; the new version shows up only
        // after the controllers come back, so the system is polled for it.
        JsonNode sa = await(system, s -> s.get("fwVersion").asText().equals("08.90.00.00"));
        assertEquals("N2800-890000-001", sa.get("nvsramVersion").asText(), sa.toString());
        // This versions listing sits under the batch path, not under the system, so it is read
        // without the system prefix.
        JsonNode versions = JSON.readTree(app.call("GET", "/devmgr/v2/batch/cfw-upgrade/versions", null).body());
        assertTrue(versions.toString().contains("{\"codeModule\":\"raid\",\"versionString\":\"08.90.00.00\"}"), versions.toString());
    }

    @Test
    void aPackageForAnotherControllerBoardIsRefused() throws Exception {
        // Same version and maps as the accepted package except the board, SIB9 instead of SIB1, so
        // the board map is the only reason for refusal.
        upload("CFW_08900000_other.dlp", controllerFirmware("08.90.00.00", "SIB9"));
        HttpResponse<String> refused = upgrade("", "{\"cfwFile\":\"CFW_08900000_other.dlp\",\"allowDowngrade\":true}");
        // The POST itself must still be accepted, because upgrade asserts 200 or 202; the refusal
        // arrives as the status endpoint's code, which ends upgrade's polling loop and is
        // returned.
        assertEquals(422, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("incompatibleControllerFirmwareFile"), refused.body());
    }

    @Test
    void anNvsramForAnotherControllerBoardIsRefusedAlongWithFirmware() throws Exception {
        upload("CFW_08920000_nv.dlp", controllerFirmware("08.92.00.00", "SIB1"));
        // The firmware names SIB1 as before, while this NVSRAM lists only SIB9, so only the NVSRAM
        // check can fail; the first test passes no boards at all.
        upload("N2800-892000-009.dlp", nvsram("N2800-892000-009", "SIB9"));
        HttpResponse<String> refused = upgrade("", "{\"cfwFile\":\"CFW_08920000_nv.dlp\",\"nvsramFile\":\"N2800-892000-009.dlp\",\"allowDowngrade\":true}");
        assertEquals(422, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("incompatibleNvsramFile"), refused.body());
    }

    @Test
    void stagedFirmwareIsReportedAndRunsOnceActivated() throws Exception {
        upload("CFW_08910000_staged.dlp", controllerFirmware("08.91.00.00", "SIB1"));
        // stageFirmware installs the image without running it, so the version is checked in the
        // staged details first and only after activation in fwVersion.
        HttpResponse<String> staged = upgrade("", "{\"cfwFile\":\"CFW_08910000_staged.dlp\",\"stageFirmware\":true,\"allowDowngrade\":true}");
        assertEquals(200, staged.statusCode(), staged.body());
        String details = app.call("GET", system + "/cfw-upgrade/staged", null).body();
        assertTrue(details.contains("{\"codeModule\":\"raid\",\"versionString\":\"08.91.00.00\"}"), details);
        // An empty path posts to /cfw-upgrade/ itself; "activate" posts to its activate child with
        // an empty JSON object, and upgrade polls the same status either way.
        HttpResponse<String> activated = upgrade("activate", "{}");
        assertEquals(200, activated.statusCode(), activated.body());
        await(system, s -> s.get("fwVersion").asText().equals("08.91.00.00"));
    }

    @Test
    void aDriveReportsThePackageRevisionAfterTheUpdate() throws Exception {
        // Each drive test takes a different index of the drive list, 9, 10 or 11, so the update
        // here never touches the drives whose revision other tests expect to stay MS01.
        String drive = JSON.readTree(app.call("GET", system + "/drives", null).body()).get(11).get("id").asText();
        // The model must match the drive's for the package to be accepted; the revision is what
        // the drive reports as firmwareVersion afterwards.
        HttpResponse<String> updated = updateDrive("SI1800SAS_MS02.dlp", drivePackage("SI1800SAS", "MS02"), drive);
        assertEquals(200, updated.statusCode(), updated.body());
        // Only one drive is in the request, so its status is the first driveStatus entry.
        await(system + "/firmware/drives/state", d -> d.at("/driveStatus/0/status").asText().equals("okay"));
        await(system + "/drives/" + drive, d -> d.get("firmwareVersion").asText().equals("MS02"));
    }

    @Test
    void anUpdateShowsItsProgressAndACancelLeavesTheDriveAsItWas() throws Exception {
        String drive = JSON.readTree(app.call("GET", system + "/drives", null).body()).get(9).get("id").asText();
        assertEquals(200, updateDrive("SI1800SAS_MS03.dlp", drivePackage("SI1800SAS", "MS03"), drive).statusCode());
        // Waiting for a nonzero percentComplete makes sure the cancel below lands while the update
        // is running.
        JsonNode running = await(system + "/firmware/drives/state", d -> d.at("/driveStatus/0/percentComplete").asInt() > 0);
        assertEquals("inProgress", running.at("/driveStatus/0/status").asText(), running.toString());
        assertEquals(204, app.call("DELETE", system + "/firmware/drives", null).statusCode());
        JsonNode stopped = JSON.readTree(app.call("GET", system + "/firmware/drives/state", null).body());
        // Both values are joined into one string so a single assertion shows both: the overall
        // state stays ok while the cancelled drive goes back to pending.
        assertEquals("ok/pending", stopped.get("overallStatus").asText() + "/" + stopped.at("/driveStatus/0/status").asText());
        assertEquals("MS01", JSON.readTree(app.call("GET", system + "/drives/" + drive, null).body()).get("firmwareVersion").asText());
    }

    @Test
    void aDrivePackageForAnotherModelIsRefused() throws Exception {
        String drive = JSON.readTree(app.call("GET", system + "/drives", null).body()).get(10).get("id").asText();
        // Unlike a controller package, a drive package for the wrong model is refused at once by
        // initiate-upgrade with 422, and the drive keeps its revision.
        HttpResponse<String> refused = updateDrive("OTHER_MS09.dlp", drivePackage("OTHER", "MS09"), drive);
        assertEquals(422, refused.statusCode(), refused.body());
        assertEquals("MS01", JSON.readTree(app.call("GET", system + "/drives/" + drive, null).body()).get("firmwareVersion").asText());
    }

    /**
     * Controller firmware and NVSRAM both go through this upload, under the form field
     * firmwareFile.
     */
    private static void upload(String name, byte[] data) throws Exception {
        HttpResponse<String> uploaded = app.upload("/devmgr/v2/firmware/upload", "firmwareFile", name, data);
        assertEquals(200, uploaded.statusCode(), uploaded.body());
    }

    /** Starts an upgrade (or an activation) and waits until it has finished: the last status. */
    private static HttpResponse<String> upgrade(String path, String request) throws Exception {
        HttpResponse<String> started = app.call("POST", system + "/cfw-upgrade/" + path, request);
        assertTrue(started.statusCode() == 202 || started.statusCode() == 200, started.body());
        HttpResponse<String> status = app.call("GET", system + "/cfw-upgrade", null);
        // Loops while the status answer is 200 and reports running; any other code or running
        // false ends the loop and is returned for the test to judge. The sleep is the for's update
        // step, so it runs after each re-poll, every 200 ms, for up to 120 seconds.
        for (long end = System.currentTimeMillis() + 120_000; status.statusCode() == 200
                && JSON.readTree(status.body()).get("running").asBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, status.body());
            status = app.call("GET", system + "/cfw-upgrade", null);
        }
        return status;
    }

    private static HttpResponse<String> updateDrive(String name, byte[] data, String drive) throws Exception {
        // Drive packages go to a separate files endpoint under the field "file"; the initiate
        // request then names the file only by that name.
        HttpResponse<String> uploaded = app.upload("/devmgr/v2/files/drive", "file", name, data);
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        // The body is an array with one entry per file, each listing the drive refs to update with
        // it.
        return app.call("POST", system + "/firmware/drives/initiate-upgrade?onlineUpdate=true",
                "[{\"filename\":\"" + name + "\",\"driveRefList\":[\"" + drive + "\"]}]");
    }

    /**
     * Unlike upgrade, never looks at the status code: it parses each body and tests it, re-polling
     * every 200 ms for up to 60 seconds, and returns the first body that satisfies done.
     */
    private static JsonNode await(String path, Predicate<JsonNode> done) throws Exception {
        JsonNode body = JSON.readTree(app.call("GET", path, null).body());
        for (long end = System.currentTimeMillis() + 60_000; !done.test(body); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, path + " " + body);
            body = JSON.readTree(app.call("GET", path, null).body());
        }
        return body;
    }

    /** A header version 2 controller firmware package: signature, version, gzip'd header properties, image. */
    private static byte[] controllerFirmware(String version, String board) throws Exception {
        ByteArrayOutputStream properties = new ByteArrayOutputStream();
        // The gzip stream is closed before properties.size() is read, since the trailer is only
        // written on close; the size written below then covers the whole compressed block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(properties)) {
            // Plain key=value lines, one per property; the three maps give each value followed by
            // |true.
            gzip.write(("version=" + version + "\ncompatibleBoardMap=" + board + "|true\ncompatibleSubmodelMap=SI1|true\n"
                    + "compatibleFirmwareMap=08xxxxxx|true\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // Arrays.copyOf pads the signature with zero bytes to a fixed 16.
        out.write(Arrays.copyOf("FIRMWARE".getBytes(StandardCharsets.US_ASCII), 16));
        out.writeInt(2);
        // The length of the compressed block tells the reader where the image begins.
        out.writeInt(properties.size());
        properties.writeTo(out);
        out.write(new byte[40000]);
        return file.toByteArray();
    }

    /** A header version 1 NVSRAM package for the given boards (none: any board), its image naming its version first. */
    private static byte[] nvsram(String version, String... boards) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write(Arrays.copyOf("NVSRAM".getBytes(StandardCharsets.US_ASCII), 16));
        out.writeInt(1);
        // Counts the whole header up to the version text: the 16-byte signature, nine 4-byte
        // fields and 8 bytes per board. The writes below match it: 4+4 for this length and the 4,
        // 4 for "test", 4 zero bytes, 4 for the count, 12 zero bytes, so no board gives 52 and one
        // board 60.
        out.writeInt(16 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 8 * boards.length);
        out.writeInt(4);
        out.write("test".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[4]);
        out.writeInt(boards.length);
        for (String board : boards) {
            // Each board name is cut or zero-padded to exactly 8 bytes.
            out.write(Arrays.copyOf(board.getBytes(StandardCharsets.US_ASCII), 8));
        }
        out.write(new byte[12]);
        // The version text starts right where the header length says the header ends, ended by a
        // newline.
        out.write((version + "\n").getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[1000]);
        return file.toByteArray();
    }

    /** A drive firmware package: its little-endian header names vendor, model and revision. */
    private static byte[] drivePackage(String model, String revision) {
        // array() returns the whole 4096-byte backing array, so everything not written below stays
        // zero.
        ByteBuffer file = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        file.put(Arrays.copyOf("Drive_Download_File_Header".getBytes(StandardCharsets.US_ASCII), 32));
        // The third of these ints equals the buffer's length.
        file.putInt(1).putInt(156).putInt(4096).putInt(0);
        // Fixed-width fields of 16, 40 and 8 bytes; copyOf zero-pads short values and cuts long
        // ones.
        file.put(Arrays.copyOf("STANDIN".getBytes(StandardCharsets.US_ASCII), 16));
        file.put(Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 40));
        file.put(Arrays.copyOf(revision.getBytes(StandardCharsets.US_ASCII), 8));
        return file.array();
    }
}
