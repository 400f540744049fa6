/*
 * Checks the server certificate made at start and the remote-server trust list through the REST
 * API of a running Webapp. A small ok helper performs a GET and requires a successful JSON answer.
 * One test compares the server certificate with /sslconfig and with a copy added to the trust
 * list. The other sends an invalid SSL configuration and checks that the key is unchanged.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The server's keystore and truststore, as the start makes them, through /certificates and /sslconfig. */
class CertificatesTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode ok(Webapp app, String path) throws Exception {
        return Webapp.ok(app.call("GET", path, null));
    }

    @Test
    void theStartsSelfSignedServerCertificateAnswersAndCanBeTrustedAsARemoteServers() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        JsonNode server = ok(app, "/devmgr/v2/certificates/server/jetty");
        assertEquals("selfSigned", server.get("type").asText(), server.toString());
        // The configuration's dn must be the very subject the served certificate carries.
        assertEquals(server.get("subjectDN").asText(), ok(app, "/devmgr/v2/sslconfig").get("dn").asText());

        app.trustOwnCertificate("certificates-test");
        // The copy under this alias has the same SHA fingerprint as the server certificate, so it
        // is the server's own; the fingerprints are compared as JSON nodes, type included.
        assertEquals(server.get("shaFingerprint"), ok(app, "/devmgr/v2/certificates/remote-server/certificates-test").get("shaFingerprint"));
        // the JDK's own trusted certificates (defaultTrustStoreFile) are listed beside the uploaded ones
        boolean jdk = false;
        // A single entry with isUserInstalled false is enough for the flag to end up true.
        for (JsonNode certificate : ok(app, "/devmgr/v2/certificates/remote-server")) {
            jdk |= !certificate.get("isUserInstalled").asBoolean();
        }
        assertTrue(jdk);
    }

    @Test
    void anSslConfigurationWithoutADistinguishedNameIsRefusedAndKeepsTheKey() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String before = ok(app, "/devmgr/v2/certificates/server/jetty").get("shaFingerprint").asText();
        HttpResponse<String> refused = app.call("POST", "/devmgr/v2/sslconfig", "{\"dn\":\"\",\"subjectAlternateNames\":[]}");
        assertEquals(422, refused.statusCode(), refused.body());
        assertEquals("invalidDistinguishedName", JSON.readTree(refused.body()).get("retcode").asText());
        // The fingerprint read before the refused request must be unchanged, showing a failed
        // configuration does not replace the key pair.
        assertEquals(before, ok(app, "/devmgr/v2/certificates/server/jetty").get("shaFingerprint").asText());
    }
}
