package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Each REST application of web.xml answers with a resource of its own. */
class ApplicationsTest {

    private static String ok(Webapp app, String path) throws Exception {
        HttpResponse<String> response = app.call("GET", path, null);
        assertEquals(200, response.statusCode(), path + " " + response.body());
        return response.body();
    }

    @Test
    void theV3ExperimentalAndInternalApplicationsAnswer() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        String id = system.substring(system.lastIndexOf('/') + 1);
        assertTrue(ok(app, "/devmgr/v3/storage-systems").contains(id));
        assertTrue(ok(app, "/devmgr/experimental/swagger").contains("\"swagger\":\"2.0\""));
        assertTrue(ok(app, "/devmgr/internal/storage-systems/" + id + "/cli").contains("\"deviceId\""));
    }
}
