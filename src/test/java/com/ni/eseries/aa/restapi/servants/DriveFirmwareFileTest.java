package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** An uploaded drive firmware package listed with what its header says. */
class DriveFirmwareFileTest {

    @Test
    void theListShowsAPackagesFirmwareVersion() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // the package header: signature, version 1, sizes and CRC, vendor, model, revision, counts, no compatible revisions
        ByteBuffer header = ByteBuffer.allocate(152).order(ByteOrder.LITTLE_ENDIAN);
        header.put("Drive_Download_File_Header".getBytes()).position(32);
        header.putInt(1).putInt(152).putInt(152).putInt(0);
        header.put("VENDOR".getBytes()).position(64).put("MODEL-1".getBytes()).position(104).put("MS07".getBytes());
        String name = "drive-" + UUID.randomUUID() + ".dlp";
        HttpResponse<String> uploaded = app.upload("/devmgr/v2/files/drive", "file", name, header.array());
        assertEquals(200, uploaded.statusCode(), uploaded.body());

        HttpResponse<String> listed = app.call("GET", "/devmgr/v2/files/drive", null);
        assertEquals(200, listed.statusCode(), listed.body());
        boolean found = false;
        for (JsonNode file : new ObjectMapper().readTree(listed.body())) {
            found |= file.get("fileName").asText().equals(name) && file.get("firmwareVersion").asText().equals("MS07");
        }
        assertTrue(found, listed.body());
    }
}
