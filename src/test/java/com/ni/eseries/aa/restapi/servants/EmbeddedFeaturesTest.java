package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resources the webapp serves embedded, as the web server of its one array (surefire's execution "embedded"). */
class EmbeddedFeaturesTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String SYSTEM = "/devmgr/v2/storage-systems/1";
    private static Webapp app;

    @BeforeAll
    static void login() throws Exception {
        app = Webapp.get();
        app.login();
        app.awaitOptimal(SYSTEM);
    }

    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        HttpResponse<String> response = app.call(method, path, json);
        assertEquals(status, response.statusCode(), path + " " + response.body());
        return status == 204 ? null : JSON.readTree(response.body());
    }

    @Test
    void aWorkloadIsCreatedCopiedAndDeletedOnTheLocalArray() throws Exception {
        JsonNode workload = call("POST", "/devmgr/v2/workloads", "{\"name\":\"test_embedded_workload\",\"workloadAttributes\":"
                + "[{\"key\":\"profileId\",\"value\":\"db\"}]}", 200);
        assertEquals("1", workload.get("arrayId").asText());
        String id = workload.get("id").asText();
        JsonNode copy = call("POST", "/devmgr/v2/workloads/" + id + "/copy", "{\"newWorkloadName\":\"test_embedded_copy\"}", 200);
        assertEquals(workload.get("workloadAttributes"), copy.get("workloadAttributes"));
        call("DELETE", "/devmgr/v2/workloads/" + id, null, 204);
        String listed = call("GET", "/devmgr/v2/workloads", null, 200).toString();
        assertTrue(listed.contains("test_embedded_copy") && !listed.contains(id), listed);
        call("DELETE", "/devmgr/v2/workloads/" + copy.get("id").asText(), null, 204);
    }

    @Test
    void liveStatisticsCoverTheVolumesAndDrives() throws Exception {
        JsonNode stats = call("GET", SYSTEM + "/live-statistics?type=volume,drive", null, 200);
        String volume = call("GET", SYSTEM + "/volumes", null, 200).get(0).get("id").asText();
        assertTrue(stats.get("volumeStats").toString().contains("\"volumeId\":\"" + volume + "\""), stats.toString());
        assertEquals(call("GET", SYSTEM + "/drives", null, 200).size(), stats.get("diskStats").size());
    }

    @Test
    void theSymbolPortIsClosedAndOpenedAgain() throws Exception {
        int port = Integer.getInteger("server.symbol.port");
        call("POST", SYSTEM + "/symbol-port", "{\"enable\":false}", 200);
        assertEquals("{\"symbolPortEnabled\":false}", app.call("GET", SYSTEM + "/symbol-port", null).body());
        assertThrows(IOException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
        call("POST", SYSTEM + "/symbol-port", "{\"enable\":true}", 200);
        assertEquals("{\"symbolPortEnabled\":true}", app.call("GET", SYSTEM + "/symbol-port", null).body());
        new Socket(InetAddress.getLoopbackAddress(), port).close();
    }

    @Test
    void theEmbeddedSessionSettingIsSaved() throws Exception {
        String sessions = SYSTEM + "/settings/sessions";
        assertEquals(2400, call("POST", sessions, "{\"sessionInactivePeriod\":2400}", 200).get("sessionInactivePeriod").asInt());
        assertEquals(2400, call("GET", sessions, null, 200).get("sessionInactivePeriod").asInt());
        call("POST", sessions, "{\"sessionInactivePeriod\":1800}", 200);
    }

    @Test
    void aSyslogServerReceivesTheAuditRecords() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(30_000);
            JsonNode server = call("POST", SYSTEM + "/syslog", "{\"serverAddress\":\"127.0.0.1\",\"port\":" + receiver.getLocalPort()
                    + ",\"protocol\":\"udp\",\"components\":[{\"type\":\"auditLog\"}]}", 200);
            String id = server.get("id").asText();
            call("POST", SYSTEM + "/syslog/" + id + "/test", null, 204);
            DatagramPacket record = new DatagramPacket(new byte[4096], 4096);
            receiver.receive(record);
            String text = new String(record.getData(), 0, record.getLength(), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("<"), text);
            call("DELETE", SYSTEM + "/syslog/" + id, null, 204);
            call("GET", SYSTEM + "/syslog/" + id, null, 404);
        }
    }

    @Test
    void theServiceProviderIsExportedAndAnIdentityProviderImported() throws Exception {
        JsonNode exported = call("POST", "/devmgr/v2/saml/export", "{\"controllerPosition\":1,\"domainName\":\"array-a.test\"}", 200);
        String metadata = new String(app.download(URI.create(exported.get("fileURL").asText()).getPath()).body(), StandardCharsets.UTF_8);
        assertTrue(metadata.contains("entityID=\"array-a.test\"") && metadata.contains("SPSSODescriptor"), metadata);

        String idp = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"https://idp.test/idp\">"
                + "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
                + "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"https://idp.test/sso\"/>"
                + "</md:IDPSSODescriptor></md:EntityDescriptor>";
        HttpResponse<String> imported = app.upload("/devmgr/v2/saml/identity-provider", "idpMetadata", "idp.xml", idp.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, imported.statusCode(), imported.body());
        assertEquals("https://idp.test/sso", JSON.readTree(imported.body()).get("singleSignOnEndpoint").asText());
        JsonNode saml = call("GET", "/devmgr/v2/saml", null, 200);
        assertEquals("https://idp.test/idp", saml.at("/identityProviders/0/entityId").asText(), saml.toString());
        assertEquals("array-a.test", saml.at("/serviceProviders/0/domainName").asText(), saml.toString());
        call("DELETE", "/devmgr/v2/saml/identity-provider/1", null, 204);
    }
}
