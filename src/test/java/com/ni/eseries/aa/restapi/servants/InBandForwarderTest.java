/*
 * Checks that paths under a system's /ROOT prefix reach the array's web server and come back as
 * that server answered them: a plain GET, a JSON login, a login by query string, Basic credentials
 * without a session, and a 404 for an unknown resource. The last test goes through the /forward
 * prefix, which needs port 443 and is skipped where that port can't be taken. Each test gets the
 * Webapp and adds the system itself.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Requests carried to the array's own web server (the webapp's HTTPS port in the tests): through the
 * array, or by the forward proxy to the controller's 443.
 */
class InBandForwarderTest {

    @Test
    void aPathUnderTheSystemsRootIsAnsweredByTheArraysWebServer() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // The about answer must carry the webapp's own server uuid, proving the request reached
        // that server.
        HttpResponse<String> about = app.call("GET", system + "/ROOT/devmgr/utils/about", null);
        assertEquals(200, about.statusCode(), about.body());
        // the webapp's own about answer, with the server uuid from jetty-env.xml
        assertTrue(about.body().contains("0b3c1a4e-5f3e-4f0a-9d7c-2a6e8c1d9f10"), about.body());

        // Logs in as admin with an empty password through the forwarded path.
        HttpResponse<String> login = app.call("POST", system + "/ROOT/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"\"}");
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("\"userId\":\"admin\""), login.body());

        // A 404 from the array's server is passed back unchanged, not turned into another code.
        HttpResponse<String> missing = app.call("GET", system + "/ROOT/devmgr/utils/no-such-resource", null);
        assertEquals(404, missing.statusCode(), missing.body());
    }

    @Test
    void theQueryOfAPathUnderTheSystemsRootIsForwarded() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // The credentials travel only in the query string, so this passes only if the query
        // survives forwarding.
        HttpResponse<String> login = app.call("GET", system + "/ROOT/devmgr/utils/login?uid=admin&pwd=", null);
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("\"userId\":\"admin\""), login.body());
    }

    @Test
    void basicAuthenticationWithoutASessionIsForwardedAsItsUser() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // A fresh HttpClient is used instead of app.call, so no session goes along and the
        // Authorization header alone names the user; "admin:" encodes admin with an empty
        // password.
        HttpResponse<String> about = HttpClient.newHttpClient().send(HttpRequest.newBuilder(app.uri(system + "/ROOT/devmgr/utils/about"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:".getBytes())).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, about.statusCode(), about.body());
        assertTrue(about.body().contains("0b3c1a4e-5f3e-4f0a-9d7c-2a6e8c1d9f10"), about.body());
    }

    @Test
    void theForwardProxyLogsInToTheArraysWebServerAsItsLocalAdmin() throws Exception {
        Webapp app = Webapp.get();
        // assumeTrue skips the test rather than failing it when serveHttps reports the port can't
        // be served.
        Assumptions.assumeTrue(app.serveHttps(443), "port 443, which the forward proxy calls, can't be taken here");
        // The certificate is set up before the system is added and before any forwarded call,
        // since the forward proxy reaches 443 over HTTPS.
        app.trustOwnCertificate("forward-test");
        String system = app.addSystem("127.0.0.1");
        // a path that needs a login: the web server's own list of systems
        HttpResponse<String> systems = app.call("GET", system + "/forward/devmgr/v2/storage-systems", null);
        assertEquals(200, systems.statusCode(), systems.body());
        // The system's id is the last segment of its path, and the web server's list of systems
        // must name it.
        assertTrue(systems.body().contains(system.substring(system.lastIndexOf('/') + 1)), systems.body());
    }
}
