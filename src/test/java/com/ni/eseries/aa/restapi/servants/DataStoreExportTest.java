/*
 * Builds an AES-encrypted ZIP backup in memory with zip4j, restores it through /data-export, then
 * downloads a simple export and looks for the restored entries by name. The backup holds two
 * records under the added system's identifier, one under a lower-case and one under an upper-case
 * collection name. The export must list both under the lower-case name. A random UUID in the key
 * keeps one run's records from satisfying another run's check.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.jupiter.api.Test;

/** A backup of the data store restored, then exported again with the restored record. */
class DataStoreExportTest {

    @Test
    void aRestoredRecordIsInTheNextExport() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // The entry name is key_value_data, then the last segment of the system path, then a
        // unique key.
        String entry = "key_value_data/" + system.substring(system.lastIndexOf('/') + 1) + "/restored-" + UUID.randomUUID();
        // key_value_data has 14 characters, so substring(14) keeps everything from the slash on:
        // for key_value_data/S/restored-U the second name is KEY_VALUE_DATA/S/restored-U-upper.
        String[] names = {entry, "KEY_VALUE_DATA" + entry.substring(14) + "-upper"};

        // a backup as the exports write one: AES-encrypted entries named collection/system/key, each a JSON value,
        // the collection in lower case (simple export) or upper case (comprehensive export)
        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(backup, new ZipModel())) {
            ZipParameters params = new ZipParameters();
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            params.setPassword("backup-password".toCharArray());
            // With an external stream zip4j reads no source file: putNextEntry gets null, and each
            // entry takes its name from setFileNameInZip, set anew in the loop.
            params.setSourceExternalStream(true);
            for (String name : names) {
                params.setFileNameInZip(name);
                zip.putNextEntry(null, params);
                // Each record's content is the JSON string "value".
                zip.write("\"value\"".getBytes());
                zip.closeEntry();
            }
            zip.finish();
        }
        // The password in the query must match the one the entries were encrypted with.
        HttpResponse<String> restored = app.upload("/devmgr/v2/data-export?password=backup-password", "backupFile",
                "database.zip", backup.toByteArray());
        assertEquals(204, restored.statusCode(), restored.body());

        // The export has its own password; only entry names are read below, and ZIP headers are
        // not encrypted, so that password is never needed here.
        HttpResponse<byte[]> export = app.download("/devmgr/v2/data-export?password=export-password&exportType=simple");
        assertEquals(200, export.statusCode(), new String(export.body()));
        // zip4j's ZipFile reads from a file, so the downloaded bytes are written to a temporary
        // file first.
        Path file = Files.createTempFile("export", ".zip");
        Files.write(file, export.body());
        List<FileHeader> entries = new ZipFile(file.toFile()).getFileHeaders();
        // Both restored entries are expected under the lower-case collection name, the upper-case
        // one keeping its -upper suffix.
        for (String name : new String[] {entry, entry + "-upper"}) {
            assertTrue(entries.stream().anyMatch(header -> header.getFileName().equals(name)), name);
        }
    }
}
