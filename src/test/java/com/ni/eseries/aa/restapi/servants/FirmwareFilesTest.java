/*
 * Builds controller and drive firmware packages in memory, uploads them, and checks how the
 * program lists, validates, downloads and matches them against the array at 127.0.0.1. map asks
 * the array's graph for its board or submodel IDs, so the controller package claims to fit this
 * array. The drive packages copy the vendor, model and firmware version of the array's first
 * drive. Both tests upload 64 zero bytes as an invalid package and delete what they uploaded.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Firmware files a user uploads, listed and checked against the array: controller firmware and
 * drive firmware packages, built with the headers the program's parsers read.
 */
public class FirmwareFilesTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, path, json), status);
    }

    /** A controller firmware package with a gzipped properties header (version 2) for the boards and submodels given. */
    private static byte[] controllerPackage(String boardMap, String submodelMap) throws Exception {
        ByteArrayOutputStream properties = new ByteArrayOutputStream();
        // Closing the gzip stream finishes it, so properties.size() below counts the whole
        // compressed header.
        try (GZIPOutputStream gzip = new GZIPOutputStream(properties)) {
            gzip.write(("version=08.99.00.00\nversionTag=test\ncompatibleBoardMap=" + boardMap + "\ncompatibleSubmodelMap="
                    + submodelMap + "\ncompatibleFirmwareMap=xx.xx.xx.xx|true\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        // Layout: a 16-byte zero-padded "FIRMWARE" tag, then the header version 2 and the
        // compressed length as big-endian ints, then the gzip data from offset 24, then the bytes
        // of "image".
        out.write(Arrays.copyOf("FIRMWARE".getBytes(StandardCharsets.US_ASCII), 16));
        out.writeInt(2);
        out.writeInt(properties.size());
        out.write(properties.toByteArray());
        out.write("image".getBytes(StandardCharsets.US_ASCII));
        return file.toByteArray();
    }

    /** A drive firmware package (header version 1, little-endian) of the drive's vendor and model, for drives at the compatible revision. */
    public static byte[] drivePackage(String vendor, String model, String revision, String compatible) {
        // 160 bytes in little-endian order; every byte not written stays zero.
        ByteBuffer header = ByteBuffer.allocate(160).order(ByteOrder.LITTLE_ENDIAN);
        // A 32-byte zero-padded name, header version 1 and three zero ints reach offset 48.
        header.put(Arrays.copyOf("Drive_Download_File_Header".getBytes(StandardCharsets.US_ASCII), 32)).putInt(1).putInt(0).putInt(0).putInt(0);
        // Vendor in 16 bytes to offset 64, model in 40 bytes to 104; copyOf truncates longer text
        // and zero-pads shorter.
        header.put(Arrays.copyOf(vendor.getBytes(StandardCharsets.US_ASCII), 16)).put(Arrays.copyOf(model.getBytes(StandardCharsets.US_ASCII), 40));
        // The revision fills 8 bytes to 112, a zero int reaches 116, and 32 bytes are skipped to
        // 148.
        header.put(Arrays.copyOf(revision.getBytes(StandardCharsets.US_ASCII), 8)).putInt(0).position(header.position() + 32);
        // The int 1 at 148 and the 8-byte compatible revision fill the buffer exactly to 160, and
        // array() returns all of it.
        return header.putInt(1).put(Arrays.copyOf(compatible.getBytes(StandardCharsets.US_ASCII), 8)).array();
    }

    /**
     * Joins the IDs the xpath query returns as "id|true" entries separated by commas; IDs X and Y
     * give "X|true,Y|true", and no IDs give an empty string.
     */
    private static String map(String xpath) throws Exception {
        StringBuilder map = new StringBuilder();
        // The query is URL-encoded because it contains slashes.
        for (JsonNode id : call("GET", system + "/graph/xpath-filter?query=" + URLEncoder.encode(xpath, StandardCharsets.UTF_8), null, 200)) {
            map.append(map.length() == 0 ? "" : ",").append(id.asText()).append("|true");
        }
        return map.toString();
    }

    @Test
    void anUploadedControllerFirmwareIsListedAndFoundCompatibleWithTheArray() throws Exception {
        byte[] firmware = controllerPackage(map("/controller/boardID"), map("/controller/boardSubmodelID"));
        JsonNode uploaded = JSON.readTree(app.upload("/devmgr/v2/firmware/upload", "firmwareFile", "test_cfw.dlp", firmware).body());
        // The reported fileSize is the package's byte length.
        assertEquals("{\"fileSize\":" + firmware.length + ",\"fileName\":\"test_cfw.dlp\"}", uploaded.toString());
        HttpResponse<String> refused = app.upload("/devmgr/v2/firmware/upload", "firmwareFile", "test_bad.dlp", new byte[64]);
        assertEquals("invalidFirmwareFile", JSON.readTree(refused.body()).get("retcode").asText());
        assertTrue(call("GET", "/devmgr/v2/firmware/cfw-files", null, 200).toString().contains("\"filename\":\"test_cfw.dlp\""));
        JsonNode file = call("GET", "/devmgr/v2/firmware/cfw-files/test_cfw.dlp", null, 200);
        assertEquals("08.99.00.00", file.get("version").asText());
        assertEquals("controller", file.get("firmwarePackageType").asText());

        // The storage device ID is the last segment of the system path.
        String id = system.substring(system.lastIndexOf('/') + 1);
        long request = call("POST", "/devmgr/v2/firmware/compatibility-check", "{\"storageDeviceIds\":[\"" + id + "\"]}", 200).get("requestId").asLong();
        JsonNode check = call("GET", "/devmgr/v2/firmware/compatibility-check?requestId=" + request, null, 200);
        // Polls every 200 ms for up to 30 seconds while checkRunning is true.
        for (long end = System.currentTimeMillis() + 30_000; check.get("checkRunning").asBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, check.toString());
            check = call("GET", "/devmgr/v2/firmware/compatibility-check?requestId=" + request, null, 200);
        }
        assertEquals(id, check.at("/results/0/storageDeviceId").asText(), check.toString());
        // The uploaded package must be among the controller firmware files found for this array.
        assertTrue(check.at("/results/0/cfwFiles").toString().contains("\"filename\":\"test_cfw.dlp\""), check.toString());

        call("DELETE", "/devmgr/v2/firmware/upload/test_cfw.dlp", null, 204);
        assertFalse(call("GET", "/devmgr/v2/firmware/cfw-files", null, 200).toString().contains("test_cfw.dlp"));
    }

    @Test
    void twoDriveFirmwareFilesAreListedDownloadedMatchedToDrivesAndDeleted() throws Exception {
        JsonNode drive = call("GET", system + "/drives", null, 200).get(0);
        String[] names = {"test_drive_fw.dlp", "test_other_drive_fw.dlp"};
        // The first package matches the drive's manufacturer and product ID, and the second
        // differs only in model. Both carry revision TST2 and name the drive's current firmware
        // version as compatible.
        byte[][] packages = {drivePackage(drive.get("manufacturer").asText(), drive.get("productID").asText(), "TST2", drive.get("firmwareVersion").asText()),
            drivePackage(drive.get("manufacturer").asText(), "TEST_OTHER_MODEL", "TST2", drive.get("firmwareVersion").asText())};
        for (int i = 0; i < 2; i++) {
            assertEquals(200, app.upload("/devmgr/v2/files/drive", "file", names[i], packages[i]).statusCode());
        }
        assertEquals("driveFirmwareFileNotValid", JSON.readTree(app.upload("/devmgr/v2/files/drive", "file", "test_bad.dlp",
                new byte[64]).body()).get("retcode").asText());
        JsonNode listed = call("GET", "/devmgr/v2/files/drive", null, 200);
        assertTrue(listed.toString().contains("\"fileName\":\"test_drive_fw.dlp\",\"valid\":true,\"firmwareVersion\":\"TST2\",\"driveModel\":\""
                + drive.get("productID").asText() + "\""), listed.toString());
        // The download must return the uploaded bytes unchanged.
        assertArrayEquals(packages[1], app.download("/devmgr/v2/files/drive/" + names[1]).body());

        JsonNode compatibility = call("GET", system + "/firmware/drives", null, 200).get("compatibilities");
        // The first file must list the drive's driveRef among its compatible drives; the second,
        // with a foreign model, none.
        for (JsonNode set : compatibility) {
            if (set.get("filename").asText().equals(names[0])) {
                assertEquals("TST2", set.get("firmwareVersion").asText());
                assertTrue(set.get("compatibleDrives").toString().contains(drive.get("driveRef").asText()), set.toString());
            } else if (set.get("filename").asText().equals(names[1])) {
                assertEquals("[]", set.get("compatibleDrives").toString());
            }
        }
        // Both files must appear, since the loop above checks nothing for a file that is missing.
        assertTrue(compatibility.toString().contains(names[0]) && compatibility.toString().contains(names[1]), compatibility.toString());

        // Deletes both uploads so no drive firmware file is left for other tests.
        for (String name : names) {
            call("DELETE", "/devmgr/v2/files/drive/" + name, null, 204);
        }
        assertFalse(call("GET", "/devmgr/v2/files/drive", null, 200).toString().contains("test_drive_fw.dlp"));
    }
}
