package com.ni.eseries.aa.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

class StartAndLoginTest {

    @Test
    void aboutAndBuildInfoGiveTheServersOwnValues() throws Exception {
        Webapp app = Webapp.get();
        HttpResponse<String> about = app.call("GET", "/devmgr/utils/about", null);
        assertEquals(200, about.statusCode(), about.body());
        // the server's uuid from jetty-env.xml, and proxy mode (webserver.embedded=false)
        assertTrue(about.body().contains("\"systemId\":\"0b3c1a4e-5f3e-4f0a-9d7c-2a6e8c1d9f10\""), about.body());
        assertTrue(about.body().contains("\"runningAsProxy\":true"), about.body());

        app.login();
        HttpResponse<String> build = app.call("GET", "/devmgr/utils/buildinfo", null);
        assertEquals(200, build.statusCode(), build.body());
        assertTrue(build.body().contains("\"version\":\"" + System.getProperty("java.version") + "\""), build.body());
    }

    @Test
    void theUsersFileAdminLogsInAndAWrongPasswordIsRefused() throws Exception {
        Webapp app = Webapp.get();
        HttpResponse<String> refused = app.call("POST", "/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"wrong\"}");
        assertEquals(401, refused.statusCode());
        HttpResponse<String> unknown = app.call("POST", "/devmgr/utils/login", "{\"userId\":\"nobody\",\"password\":\"\"}");
        assertEquals(401, unknown.statusCode());

        HttpResponse<String> ok = app.call("POST", "/devmgr/utils/login", "{\"userId\":\"admin\",\"password\":\"\"}");
        assertEquals(200, ok.statusCode(), ok.body());
        assertTrue(ok.body().contains("\"roles\":[\"root.admin\""), ok.body());
    }

    @Test
    void aRequestIsLetThroughOnlyWithALoginHoldingTheEndpointsRole() throws Exception {
        Webapp app = Webapp.get();
        Files.writeString(Paths.get(System.getProperty("devmgr.data"), "users.properties"), "\nmonitor=,storage.monitor\n", StandardOpenOption.APPEND);
        try {
            assertEquals(204, app.call("DELETE", "/devmgr/utils/login", null).statusCode());
            assertEquals(401, app.call("GET", "/devmgr/v2/storage-systems", null).statusCode());

            assertEquals(200, app.call("POST", "/devmgr/utils/login", "{\"userId\":\"monitor\",\"password\":\"\"}").statusCode());
            assertEquals(200, app.call("GET", "/devmgr/v2/storage-systems", null).statusCode());
            HttpResponse<String> write = app.call("POST", "/devmgr/v2/storage-systems", "{\"controllerAddresses\":[\"127.0.0.1\"]}");
            assertEquals(403, write.statusCode(), write.body());
            assertTrue(write.body().contains("\"retcode\":\"unauthorized\""), write.body());
        } finally {
            app.login();
        }
    }
}
