/*
 * Drives the external key server resources of one array from end to end: the server address, a
 * signing request, an installed server certificate, the communication test, and enabling, changing
 * and disabling external key management. The test first points the array at a port where nothing
 * listens, so every step that needs the server to answer fails. It then runs a TLS server of its
 * own holding the key of the installed certificate, and the enable and the key change succeed.
 * certificate and the test share the keystore file STORE in a temporary directory.
 * awaitExternalKey polls until the program's view of the system follows each change.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

/** The external key server: endpoint, signing request, certificates, the communication test and key management. */
class ExternalKeyManagerTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The keystore file keytool writes; the test later loads the same file for its TLS server.
     */
    private static final String STORE = "kms.p12";

    /** A self-signed PEM certificate made with keytool, its key in STORE of the directory. */
    private static byte[] certificate(Path directory) throws Exception {
        String store = directory.resolve(STORE).toString();
        // keytool is taken from the running JDK's java.home.
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        // waitFor lets the key pair be written to the store before the export reads it.
        new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-dname", "CN=kms.test", "-alias", "kms",
                "-keystore", store, "-storepass", "changeit").start().waitFor();
        // -rfc exports the certificate as PEM text, read from the process's standard output.
        return new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "kms", "-keystore", store, "-storepass", "changeit")
                .start().getInputStream().readAllBytes();
    }

    @Test
    void theEndpointAndCertificatesAreKeptAndKeyManagementNeedsTheServerToAnswer() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        String kms = system + "/external-key-server";
        int port;
        // Opens and at once closes a server socket to obtain a local port with nothing listening
        // on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        HttpResponse<String> set = app.call("POST", kms, "{\"keyServerAddress\":{\"addrType\":\"ipvx\",\"ipvxAddress\":"
                + "{\"addressType\":\"ipv4\",\"ipv4Address\":\"127.0.0.1\"}},\"port\":" + port + "}");
        assertEquals(204, set.statusCode(), set.body());

        HttpResponse<String> csr = app.call("POST", kms + "/certificate/csr", "{\"commonName\":\"array.test\",\"organizationName\":\"Test\","
                + "\"localityName\":\"Town\",\"countryName\":\"US\"}");
        assertEquals(200, csr.statusCode(), csr.body());
        // Fetches the request through the path of its fileURL; the text must be a PEM certificate
        // request.
        String request = app.call("GET", URI.create(JSON.readTree(csr.body()).get("fileURL").asText()).getPath(), null).body();
        assertTrue(request.startsWith("-----BEGIN CERTIFICATE REQUEST-----"), request);

        // The signing request itself is not a certificate and is refused with 422.
        assertEquals(422, app.upload(kms + "/certificate?certificateType=serverCertificate", "file", "server.csr", request.getBytes()).statusCode());
        Path directory = Files.createTempDirectory("kms");
        HttpResponse<String> installed = app.upload(kms + "/certificate?certificateType=serverCertificate", "file", "server.cer", certificate(directory));
        assertEquals(204, installed.statusCode(), installed.body());

        JsonNode details = JSON.readTree(app.call("GET", kms, null).body());
        assertEquals("127.0.0.1", details.at("/kmsAddress/ipvxAddress/ipv4Address").asText());
        assertEquals(port, details.get("kmsPort").asInt());
        // The subject DN shown is the one the keytool certificate was made with.
        assertEquals("CN=kms.test", details.get("serverSubjectDN").asText());
        JsonNode test = JSON.readTree(app.call("POST", kms + "/test", null).body());
        // With nothing listening on the port, the communication test reports failure.
        assertFalse(test.get("successful").asBoolean(), test.toString());
        String enable = "{\"ekmsOption\":\"enable\",\"passPhrase\":\"Kms-Pass-1\"}";
        // Enabling needs the server to answer, so it is refused with 422 here.
        Webapp.ok(app.call("POST", kms + "/security-key", enable), 422);

        // A key server of the test's own, with the key of the installed certificate.
        KeyStore store = KeyStore.getInstance(directory.resolve(STORE).toFile(), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source let the TLS context use its defaults.
        tls.init(keys.getKeyManagers(), null, null);
        // Listens on an ephemeral loopback port with a backlog of 1.
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Accepts exactly two connections and completes the handshake on each; a failed
                // handshake is swallowed, and after two connections the thread ends.
                for (int check = 0; check < 2; check++) { // the enable's and the new key's
                    try (SSLSocket client = (SSLSocket) server.accept()) {
                        client.startHandshake();
                    } catch (IOException e) {
                        // the array's check then fails
                    }
                }
            }).start();
            // Points the array at the test's own server.
            Webapp.ok(app.call("POST", kms, "{\"keyServerAddress\":{\"addrType\":\"ipvx\",\"ipvxAddress\":"
                    + "{\"addressType\":\"ipv4\",\"ipv4Address\":\"127.0.0.1\"}},\"port\":" + server.getLocalPort() + "}"), 204);
            String key = Webapp.ok(app.call("POST", kms + "/security-key", enable)).get("lockKeyId").asText();
            assertFalse(key.isEmpty());
            // A key change must give a new lockKeyId.
            assertNotEquals(key, Webapp.ok(app.call("POST", kms + "/security-key", "{\"ekmsOption\":\"changeKey\",\"passPhrase\":\"Kms-Pass-3\"}"))
                    .get("lockKeyId").asText());
        }
        // The server socket is closed by now; the wait only reads the program's view of the
        // system.
        awaitExternalKey(app, system, true);
        Webapp.ok(app.call("POST", kms + "/security-key", "{\"ekmsOption\":\"disable\",\"passPhrase\":\"Kms-Pass-2\"}"));
        awaitExternalKey(app, system, false);
    }

    /** Waits until the program has read the system's key management as external or not. */
    private static void awaitExternalKey(Webapp app, String system, boolean external) throws Exception {
        // Reads externalKeyEnabled, fails once 60 seconds pass, and sleeps 200 ms between reads.
        for (long end = System.currentTimeMillis() + 60_000; Webapp.ok(app.call("GET", system, null)).get("externalKeyEnabled").asBoolean() != external;
                Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }
}
