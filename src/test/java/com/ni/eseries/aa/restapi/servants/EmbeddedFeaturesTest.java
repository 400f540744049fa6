/*
 * Exercises the resources the webapp serves for its own system 1 when it runs embedded. A login
 * and a wait for the array to become optimal run once before all tests, and every test then uses
 * the shared app. Most requests go through call, which hands the response and expected status to
 * Webapp.ok and returns its parsed body. Tests that change array or server state undo it
 * themselves (deleting what they made, restoring settings, passwords and locks), often in a
 * finally block, because the other tests share the same server.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ni.eseries.aa.Webapp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resources the webapp serves embedded, as the web server of its one array (surefire's execution "embedded"). */
class EmbeddedFeaturesTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Path of the embedded system; its id is always 1.
     */
    private static final String SYSTEM = "/devmgr/v2/storage-systems/1";
    private static Webapp app;
    /**
     * Minimal identity provider metadata with one redirect sign-on service. The entity id and
     * sign-on location are the values the SAML tests read back.
     */
    private static final String IDP = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"https://idp.test/idp\">"
            + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
            + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"https://idp.test/sso\"/>"
            + "</md:IDPSSODescriptor></md:EntityDescriptor>";

    @BeforeAll
    static void login() throws Exception {
        app = Webapp.get();
        app.login();
        // Tests run only after the array reports optimal, so its volumes, drives and pools can be
        // read.
        app.awaitOptimal(SYSTEM);
    }

    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, path, json), status);
    }

    @Test
    void aWorkloadIsCreatedCopiedAndDeletedOnTheLocalArray() throws Exception {
        JsonNode workload = call("POST", "/devmgr/v2/workloads", "{\"name\":\"test_embedded_workload\",\"workloadAttributes\":"
                + "[{\"key\":\"profileId\",\"value\":\"db\"}]}", 200);
        // A workload created here belongs to the local array, id 1.
        assertEquals("1", workload.get("arrayId").asText());
        String id = workload.get("id").asText();
        JsonNode copy = call("POST", "/devmgr/v2/workloads/" + id + "/copy", "{\"newWorkloadName\":\"test_embedded_copy\"}", 200);
        assertEquals(workload.get("workloadAttributes"), copy.get("workloadAttributes"));
        call("DELETE", "/devmgr/v2/workloads/" + id, null, 204);
        String listed = call("GET", "/devmgr/v2/workloads", null, 200).toString();
        // After the original is deleted, the list must still show the copy but no longer the
        // original's id.
        assertTrue(listed.contains("test_embedded_copy") && !listed.contains(id), listed);
        call("DELETE", "/devmgr/v2/workloads/" + copy.get("id").asText(), null, 204);
    }

    @Test
    void liveStatisticsCoverTheVolumesAndDrives() throws Exception {
        JsonNode stats = call("GET", SYSTEM + "/live-statistics?type=volume,drive", null, 200);
        String volume = call("GET", SYSTEM + "/volumes", null, 200).get(0).get("id").asText();
        assertTrue(stats.get("volumeStats").toString().contains("\"volumeId\":\"" + volume + "\""), stats.toString());
        // Expects one disk statistics entry per drive the array lists.
        assertEquals(call("GET", SYSTEM + "/drives", null, 200).size(), stats.get("diskStats").size());
    }

    @Test
    void theSymbolPortIsClosedAndOpenedAgain() throws Exception {
        // The symbol port comes from the server.symbol.port system property. It must be set,
        // because the Integer is unboxed into an int.
        int port = Integer.getInteger("server.symbol.port");
        call("POST", SYSTEM + "/symbol-port", "{\"enable\":false}", 200);
        assertEquals("{\"symbolPortEnabled\":false}", app.call("GET", SYSTEM + "/symbol-port", null).body());
        // With the port disabled, a TCP connect to it on loopback must fail.
        assertThrows(IOException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
        call("POST", SYSTEM + "/symbol-port", "{\"enable\":true}", 200);
        assertEquals("{\"symbolPortEnabled\":true}", app.call("GET", SYSTEM + "/symbol-port", null).body());
        // After it is re-enabled, the same connect must succeed; an IOException here fails the
        // test.
        new Socket(InetAddress.getLoopbackAddress(), port).close();
    }

    @Test
    void theEmbeddedSessionSettingIsSaved() throws Exception {
        String sessions = SYSTEM + "/settings/sessions";
        assertEquals(2400, call("POST", sessions, "{\"sessionInactivePeriod\":2400}", 200).get("sessionInactivePeriod").asInt());
        assertEquals(2400, call("GET", sessions, null, 200).get("sessionInactivePeriod").asInt());
        // Writes 1800 back so the saved setting does not stay at 2400 for other tests.
        call("POST", sessions, "{\"sessionInactivePeriod\":1800}", 200);
    }

    @Test
    void aSyslogServerReceivesTheAuditRecords() throws Exception {
        // Port 0 binds any free loopback port, which is then given to the array as the syslog
        // port. The 30 s timeout makes receive throw instead of blocking forever if no record
        // arrives.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(30_000);
            JsonNode server = call("POST", SYSTEM + "/syslog", "{\"serverAddress\":\"127.0.0.1\",\"port\":" + receiver.getLocalPort()
                    + ",\"protocol\":\"udp\",\"components\":[{\"type\":\"auditLog\"}]}", 200);
            String id = server.get("id").asText();
            call("POST", SYSTEM + "/syslog/" + id + "/test", null, 204);
            DatagramPacket record = new DatagramPacket(new byte[4096], 4096);
            receiver.receive(record);
            String text = new String(record.getData(), 0, record.getLength(), StandardCharsets.UTF_8);
            // A syslog message begins with its "<priority>" field, so the first character must be
            // "<".
            assertTrue(text.startsWith("<"), text);
            call("DELETE", SYSTEM + "/syslog/" + id, null, 204);
            call("GET", SYSTEM + "/syslog/" + id, null, 404);
        }
    }

    @Test
    void theServiceProviderIsExportedAndAnIdentityProviderImported() throws Exception {
        JsonNode exported = call("POST", "/devmgr/v2/saml/export", "{\"controllerPosition\":1,\"domainName\":\"array-a.test\"}", 200);
        // fileURL is absolute, so only its path is passed to download, which reads it from the
        // same server.
        String metadata = new String(app.download(URI.create(exported.get("fileURL").asText()).getPath()).body(), StandardCharsets.UTF_8);
        assertTrue(metadata.contains("entityID=\"array-a.test\"") && metadata.contains("SPSSODescriptor"), metadata);

        // Sent as a multipart upload with the metadata in the idpMetadata field.
        HttpResponse<String> imported = app.upload("/devmgr/v2/saml/identity-provider", "idpMetadata", "idp.xml", IDP.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, imported.statusCode(), imported.body());
        assertEquals("https://idp.test/sso", JSON.readTree(imported.body()).get("singleSignOnEndpoint").asText());
        JsonNode saml = call("GET", "/devmgr/v2/saml", null, 200);
        assertEquals("https://idp.test/idp", saml.at("/identityProviders/0/entityId").asText(), saml.toString());
        assertEquals("array-a.test", saml.at("/serviceProviders/0/domainName").asText(), saml.toString());
        // The imported provider is expected under id 1, which is also the id this and the next two
        // tests delete at the end.
        call("DELETE", "/devmgr/v2/saml/identity-provider/1", null, 204);
    }

    @Test
    void aKeyWithoutUseInTheIdentityProvidersMetadataIsASigningCertificate() throws Exception {
        JsonNode exported = call("POST", "/devmgr/v2/saml/export", "{\"controllerPosition\":1,\"domainName\":\"array-a.test\"}", 200);
        String metadata = new String(app.download(URI.create(exported.get("fileURL").asText()).getPath()).body(), StandardCharsets.UTF_8);
        // Takes the text of the first X509Certificate element in the exported metadata. (?s) lets
        // the lazy prefix cross line breaks, and the whole document is replaced by capture group
        // 1. If nothing matches, replaceAll returns the metadata unchanged.
        String certificate = metadata.replaceAll("(?s).*?X509Certificate>([^<]+)</.*", "$1");
        // Inserts a KeyDescriptor with no use attribute before the sign-on service. The import
        // must count its certificate as a signing certificate.
        String idp = IDP.replace("<md:SingleSignOnService", "<md:KeyDescriptor><ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
                + "<ds:X509Data><ds:X509Certificate>" + certificate + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
                + "<md:SingleSignOnService");
        HttpResponse<String> imported = app.upload("/devmgr/v2/saml/identity-provider", "idpMetadata", "idp.xml", idp.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, imported.statusCode(), imported.body());
        assertEquals(1, JSON.readTree(imported.body()).get("signingCertificates").size(), imported.body());
        call("DELETE", "/devmgr/v2/saml/identity-provider/1", null, 204);
    }

    @Test
    void anIdentityProvidersAttributeIsMappedToTheRolesTheSessionsHave() throws Exception {
        assertEquals(200, app.upload("/devmgr/v2/saml/identity-provider", "idpMetadata", "idp.xml", IDP.getBytes(StandardCharsets.UTF_8)).statusCode());
        JsonNode roles = call("GET", SYSTEM + "/ldap/roles", null, 200).get("userRoles");
        // Maps the memberOf attribute, matched by the regex cn=admins.*, to every role the system
        // lists.
        String mapping = "[{\"attribute\":\"memberOf\",\"match\":\"cn=admins.*\",\"roles\":" + roles + "}]";
        // Both the POST reply and a later GET must equal the mapping exactly as sent.
        assertEquals(JSON.readTree(mapping), call("POST", "/devmgr/v2/saml/identity-provider/1/roles", "{\"roles\":" + mapping + "}", 200));
        assertEquals(JSON.readTree(mapping), call("GET", "/devmgr/v2/saml/identity-provider/1/roles", null, 200));
        call("DELETE", "/devmgr/v2/saml/identity-provider/1", null, 204);
    }

    @Test
    void theLoginBannerIsUploadedReadAndDeleted() throws Exception {
        // 30 copies of the 21-character sentence give a 630-character banner.
        String banner = "Authorized use only. ".repeat(30);
        HttpResponse<String> uploaded = app.upload(SYSTEM + "/login-banner", "file", "banner.txt", banner.getBytes(StandardCharsets.UTF_8));
        assertEquals(204, uploaded.statusCode(), uploaded.body());
        // The banner is read back with one newline appended.
        assertEquals(banner + "\n", app.call("GET", SYSTEM + "/login-banner", null, null).body());
        assertEquals(422, app.upload(SYSTEM + "/login-banner", "file", "empty.txt", new byte[0]).statusCode());
        call("DELETE", SYSTEM + "/login-banner", null, 204);
        // Once the banner is deleted, reading it gives 204 with no content rather than an error.
        assertEquals(204, app.call("GET", SYSTEM + "/login-banner", null, null).statusCode());
    }

    @Test
    void theSystemConfigurationHoldsEachPoolsDrivesByTrayAndSlot() throws Exception {
        JsonNode graph = call("GET", SYSTEM + "/graph", null, 200);
        JsonNode pool = call("GET", SYSTEM + "/system-config", null, 200).get("pools").get(0);
        Set<String> captured = new HashSet<>();
        // Each drive of the first pool is recorded as "tray/slot".
        pool.get("drives").forEach(d -> captured.add(d.get("tray").asInt() + "/" + d.get("slot").asInt()));
        Map<String, Integer> trays = new HashMap<>();
        graph.get("tray").forEach(t -> trays.put(t.get("trayRef").asText(), t.get("trayId").asInt()));
        String poolRef = null;
        for (JsonNode group : graph.get("volumeGroup")) {
            // Finds the graph volume group whose label equals the pool's; if several match, the
            // last one wins, and poolRef stays null if none do.
            poolRef = group.get("label").equals(pool.get("label")) ? group.get("volumeGroupRef").asText() : poolRef;
        }
        Set<String> drives = new HashSet<>();
        for (JsonNode d : graph.get("drive")) {
            if (d.get("currentVolumeGroupRef").asText().equals(poolRef)) {
                // trayRef is turned into the tray id through the map built above, so graph drives
                // use the same "tray/slot" form as the configuration.
                drives.add(trays.get(d.at("/physicalLocation/trayRef").asText()) + "/" + d.at("/physicalLocation/slot").asInt());
            }
        }
        assertEquals(drives, captured);
    }

    @Test
    void aSystemConfigurationMakesAVolumeWithItsSettings() throws Exception {
        ObjectNode config = (ObjectNode) call("GET", SYSTEM + "/system-config", null, 200);
        ObjectNode volume = ((ObjectNode) config.get("volumes").get(0)).put("label", "sc_test_volume").put("reconstructionPriority", 3);
        ((ObjectNode) volume.get("mediaScanSettings")).put("enabled", true).put("parityValidationEnabled", true);
        // Replaces the volumes array with just the edited volume, so only it is applied.
        config.putArray("volumes").add(volume);
        String job = call("POST", SYSTEM + "/system-config?applyElements=volumes", config.toString(), 202).get("jobId").asText();
        // An empty node has no state, and asText("running") then yields "running", so the loop
        // polls at least once. It keeps polling while the job is not yet found or still running.
        JsonNode info = JSON.createObjectNode(); // the job is found once its start is logged
        for (long end = System.currentTimeMillis() + 60_000; info.path("state").asText("running").equals("running"); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, info.toString());
            info = JSON.readTree(app.call("GET", SYSTEM + "/system-config/job/" + job, null).body());
        }
        assertEquals("completed", info.get("state").asText(), info.toString());
        assertEquals(0, info.get("numberFailures").asInt(), info.toString());
        JsonNode made = null;
        for (JsonNode v : call("GET", SYSTEM + "/system-config", null, 200).get("volumes")) {
            // The last volume labelled sc_test_volume is kept; made stays null if none is found.
            made = v.get("label").asText().equals("sc_test_volume") ? v : made;
        }
        // Comparing the whole object checks that the label, reconstruction priority and media scan
        // settings were all applied.
        assertEquals(volume, made);
        // Every volume with the test label is deleted, so a repeat run starts clean.
        for (JsonNode v : call("GET", SYSTEM + "/volumes", null, 200)) {
            if (v.get("label").asText().equals("sc_test_volume")) {
                call("DELETE", SYSTEM + "/volumes/" + v.get("id").asText(), null, 204);
            }
        }
    }

    @Test
    void aDriveFirmwareHaltIsInTheDriveUpgradeServiceLog() throws Exception {
        call("DELETE", SYSTEM + "/firmware/drives", null, 422); // nothing in progress: the array refuses, the halt is logged
        JsonNode log = call("GET", SYSTEM + "/service-logs?loggerType=driveUpgradeLogger", null, 200);
        assertTrue(log.get("logRecords").toString().contains("\"messageText\":\"DFW_UPGRADE_HALTED\""), log.toString());
        // driveUpgradeTimestamp is refused as a logger type with retcode invalidParameter.
        assertEquals("invalidParameter", call("GET", SYSTEM + "/service-logs?loggerType=driveUpgradeTimestamp", null, 422).get("retcode").asText());
    }

    @Test
    void theDiagnosticFirmwareInventoryIsTheArrays() throws Exception {
        JsonNode inventory = call("POST", SYSTEM + "/diagnostic-data", "{\"requestType\":\"firmwareInventory\"}", 200);
        String fwVersion = call("GET", SYSTEM, null, 200).get("fwVersion").asText();
        // responseData is a JSON string, so it is parsed a second time to read saData.fwVersion.
        assertEquals(fwVersion, JSON.readTree(inventory.get("responseData").asText()).at("/saData/fwVersion").asText());
    }

    @Test
    void aRejectedUploadLeavesTheRunningUploadsLock() throws Exception {
        // The test runs in the same JVM as the server, so setting this static lock directly makes
        // the endpoints see an upload in progress.
        EmbeddedFirmwareImpl.uploadLock.set(true); // held, as by an upload still running
        try {
            for (String[] upload : new String[][] {{"/devmgr/v2/firmware/embedded-firmware", "dlpfile"},
                    {"/devmgr/v2/firmware/embedded-firmware/1/nvsram", "nvsramimage"}}) {
                // Each endpoint is tried twice, so a rejection that released the lock would let
                // the second attempt through.
                for (int i = 0; i < 2; i++) {
                    HttpResponse<String> rejected = app.upload(upload[0], upload[1], "image.dlp", new byte[16]);
                    assertEquals(422, rejected.statusCode(), rejected.body());
                    assertTrue(rejected.body().contains("concurentCallsNotSupported"), rejected.body());
                }
                assertTrue(EmbeddedFirmwareImpl.uploadLock.get(), upload[0]);
            }
        } finally {
            // The lock is cleared even when an assertion fails, or real uploads in later tests
            // would be refused.
            EmbeddedFirmwareImpl.uploadLock.set(false);
        }
    }

    @Test
    void anAdminPasswordChangeTheArrayRefusesIsAnErrorAndTheLocalPasswordStays() throws Exception {
        // The admin password comes from the symbol.password system property.
        String password = System.getProperty("symbol.password");
        // changed on the array alone, the array's password is no longer the local admin's, so the array refuses the change
        call("POST", SYSTEM + "/passwords", "{\"currentAdminPassword\":\"" + password + "\",\"adminPassword\":true,\"newPassword\":\"array-only1\"}", 204);
        try {
            HttpResponse<String> refused = app.call("POST", SYSTEM + "/local-users", "{\"currentAdminPassword\":\"" + password
                    + "\",\"updates\":[{\"userName\":\"admin\",\"newPassword\":\"n3w-Secret\"}]}");
            assertEquals(422, refused.statusCode(), refused.body());
            // A login with the old password still succeeding shows the local admin password was
            // not changed.
            assertEquals(200, app.call("POST", "/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"" + password + "\"}").statusCode());
        } finally {
            // Sets the array password back to the property's value whether or not the checks
            // passed.
            call("POST", SYSTEM + "/passwords", "{\"currentAdminPassword\":\"array-only1\",\"adminPassword\":true,\"newPassword\":\"" + password + "\"}", 204);
        }
    }

    @Test
    void theIomServiceIsEnabledAndDisabled() throws Exception {
        String iom = "/devmgr/v2/firmware/embedded-firmware/iom/service";
        call("POST", iom, "{\"enable\":true}", 204);
        assertTrue(call("GET", iom, null, 200).get("enabled").asBoolean());
        call("POST", iom, "{\"enable\":false}", 204);
        assertFalse(call("GET", iom, null, 200).get("enabled").asBoolean());
    }
}
