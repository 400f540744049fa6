package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The external key server: endpoint, signing request, certificates and the communication test. */
class ExternalKeyManagerTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A self-signed PEM certificate made with keytool. */
    private static byte[] certificate() throws Exception {
        String store = Files.createTempDirectory("kms").resolve("kms.p12").toString();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-dname", "CN=kms.test", "-alias", "kms",
                "-keystore", store, "-storepass", "changeit").start().waitFor();
        return new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "kms", "-keystore", store, "-storepass", "changeit")
                .start().getInputStream().readAllBytes();
    }

    @Test
    void theEndpointAndCertificatesAreKeptAndTheTestReportsAServerThatIsNotThere() throws Exception {
        Webapp app = Webapp.get();
        String kms = app.addSystem("127.0.0.1") + "/external-key-server";
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        HttpResponse<String> set = app.call("POST", kms, "{\"keyServerAddress\":{\"addrType\":\"ipvx\",\"ipvxAddress\":"
                + "{\"addressType\":\"ipv4\",\"ipv4Address\":\"127.0.0.1\"}},\"port\":" + port + "}");
        assertEquals(204, set.statusCode(), set.body());

        HttpResponse<String> csr = app.call("POST", kms + "/certificate/csr", "{\"commonName\":\"array.test\",\"organizationName\":\"Test\","
                + "\"localityName\":\"Town\",\"countryName\":\"US\"}");
        assertEquals(200, csr.statusCode(), csr.body());
        String request = app.call("GET", URI.create(JSON.readTree(csr.body()).get("fileURL").asText()).getPath(), null).body();
        assertTrue(request.startsWith("-----BEGIN CERTIFICATE REQUEST-----"), request);

        assertEquals(422, app.upload(kms + "/certificate?certificateType=serverCertificate", "file", "server.csr", request.getBytes()).statusCode());
        HttpResponse<String> installed = app.upload(kms + "/certificate?certificateType=serverCertificate", "file", "server.cer", certificate());
        assertEquals(204, installed.statusCode(), installed.body());

        JsonNode details = JSON.readTree(app.call("GET", kms, null).body());
        assertEquals("127.0.0.1", details.at("/kmsAddress/ipvxAddress/ipv4Address").asText());
        assertEquals(port, details.get("kmsPort").asInt());
        assertEquals("CN=kms.test", details.get("serverSubjectDN").asText());
        JsonNode test = JSON.readTree(app.call("POST", kms + "/test", null).body());
        assertFalse(test.get("successful").asBoolean(), test.toString());
    }
}
