/*
 * Exercises server-wide endpoints on a running Webapp: applying a CSV of system labels, writing
 * overrides, session and Basic authentication settings, client tokens, and the about, build and
 * API description documents. The call helper sends a request, passes the expected status to
 * Webapp.ok and returns the parsed body. Settings changed by a test are put back within that same
 * test, so later tests see the server as before. The CSV test waits on three asynchronous stages
 * in turn: discovery, the configuration run, and the label reaching the system.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** The server's own settings and facts: bulk configuration by CSV, overrides, sessions, tokens, versions, API documents. */
class ConfigurationAndAboutTest {

    private static JsonNode call(Webapp app, String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, path, json), status);
    }

    @Test
    void aCsvRowForADiscoveredSystemIsAppliedAndARowForAnotherIsRefused() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        // Discovery runs first because a CSV row is applied only to a system in the discovery
        // results; the refusal of the second row below relies on that.
        call(app, "POST", "/devmgr/v2/discovery", "{\"startIP\":\"127.0.0.1\",\"endIP\":\"127.0.0.1\",\"connectionTimeout\":10}", 202);
        // Polls every 200 ms for up to 60 seconds until discoverProcessRunning turns false.
        for (long end = System.currentTimeMillis() + 60_000; call(app, "GET", "/devmgr/v2/discovery", null, 200)
                .get("discoverProcessRunning").asBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, "discovery did not end");
        }
        String serial = call(app, "GET", system, null, 200).get("chassisSerialNumber").asText();
        // Row one is keyed on this array's chassis serial; row two names a system that discovery
        // never found.
        String csv = "key,label\n" + serial + ",test_configured\nNO_SUCH_SYSTEM,test_other\n";
        assertEquals(200, app.upload("/devmgr/v2/files", "file", "test_config.csv", csv.getBytes(StandardCharsets.UTF_8)).statusCode());

        // skipHeader drops the key,label line, so result rows line up with data rows: index 0 is
        // the serial row and index 1 the unknown one. Column 0 is read as the system key and
        // column 1 as the label.
        call(app, "POST", "/devmgr/v2/configuration", "{\"skipHeader\":true,\"fileName\":\"test_config.csv\",\"configItems\":"
                + "[{\"column\":0,\"type\":\"systemKey\"},{\"column\":1,\"type\":\"systemLabel\"}]}", 201);
        JsonNode result = call(app, "GET", "/devmgr/v2/configuration", null, 200);
        // The run finishes in the background after the 201, so the result is polled every 200 ms
        // for up to 60 seconds until operationDone.
        for (long end = System.currentTimeMillis() + 60_000; !result.get("operationDone").asBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, result.toString());
            result = call(app, "GET", "/devmgr/v2/configuration", null, 200);
        }
        JsonNode rows = result.get("currentResults");
        assertTrue(rows.get(0).get("success").asBoolean(), result.toString());
        assertEquals("deviceNotInDiscoveryResults", rows.get(1).at("/response/retcode").asText(), result.toString());
        // The label reaches the system's name some time after the run reports done, hence a
        // separate 30-second wait.
        for (long end = System.currentTimeMillis() + 30_000; !"test_configured".equals(call(app, "GET", system, null, 200)
                .get("name").asText()); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, "the label was not applied");
        }
        // Removes the uploaded file; the response is not checked, and a failed assertion above
        // skips this step.
        app.call("DELETE", "/devmgr/v2/files/test_config.csv", null);
    }

    @Test
    void anOverrideIsWrittenToTheUserSettingsOfTheDataDirectory() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        call(app, "POST", "/devmgr/v2/override", "{\"key\":\"test.override\",\"value\":\"on\"}", 204);
        // The file is looked up in the directory named by the devmgr.data system property, so the
        // test needs that property set.
        String settings = Files.readString(Paths.get(System.getProperty("devmgr.data"), "usersettings.properties"));
        assertTrue(settings.contains("test.override=on"), settings);
    }

    @Test
    void theSessionTimeoutIsSetAndBasicAuthenticationIsSwitchedOff() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        call(app, "POST", "/devmgr/v2/settings/sessions", "{\"sessionInactivePeriod\":3600}", 200);
        // A fresh login as admin with an empty password reports the new period.
        assertEquals(3600, call(app, "POST", "/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"\"}", 200)
                .get("sessionInactivePeriod").asInt());
        // A period of 10 is refused with 422; 1800 is then written back so other tests keep that
        // period.
        call(app, "POST", "/devmgr/v2/settings/sessions", "{\"sessionInactivePeriod\":10}", 422);
        call(app, "POST", "/devmgr/v2/settings/sessions", "{\"sessionInactivePeriod\":1800}", 200);

        // The header encodes user admin with an empty password and is sent through a new
        // HttpClient, not app.call, so only this header can authenticate it.
        HttpRequest basic = HttpRequest.newBuilder(app.uri("/devmgr/v2/client-token"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:".getBytes(StandardCharsets.UTF_8))).build();
        HttpClient client = HttpClient.newHttpClient();
        call(app, "POST", "/devmgr/v2/settings/authentication", "{\"disableBasicAuthentication\":true}", 200);
        assertEquals(401, client.send(basic, HttpResponse.BodyHandlers.ofString()).statusCode());
        // Switched back on so other tests can still use Basic authentication; the same request
        // object then succeeds.
        call(app, "POST", "/devmgr/v2/settings/authentication", "{\"disableBasicAuthentication\":false}", 200);
        assertEquals(200, client.send(basic, HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void eachClientTokenIsNew() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // The token is a bare JSON string read with asText; it must have 36 characters, and a
        // second request must give a different one.
        String token = call(app, "GET", "/devmgr/v2/client-token", null, 200).asText();
        assertEquals(36, token.length(), token);
        assertNotEquals(token, call(app, "GET", "/devmgr/v2/client-token", null, 200).asText());
    }

    @Test
    void theServerTellsAboutItselfAndDocumentsEachApplication() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        assertTrue(call(app, "GET", "/devmgr/utils/about", null, 200).get("runningAsProxy").asBoolean());
        assertTrue(call(app, "GET", "/devmgr/utils/buildinfo", null, 200).toString().contains("{\"name\":\"restapi\""));
        // Each of the four applications serves its own API description, whose basePath is /devmgr
        // plus the application name.
        for (String application : new String[] {"v2", "v3", "utils", "experimental"}) {
            JsonNode document = call(app, "GET", "/devmgr/" + application + "/swagger", null, 200);
            assertEquals("/devmgr/" + application, document.get("basePath").asText());
        }
    }
}
