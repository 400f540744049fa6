package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

/** The stand-in array as a user adds it, once the program has read it: its REST base path. */
final class AddedArray {
    private AddedArray() {
    }

    static String path(Webapp app) throws Exception {
        ObjectMapper json = new ObjectMapper();
        app.login();
        HttpResponse<String> added = app.call("POST", "/devmgr/v2/storage-systems", "{\"controllerAddresses\":[\"127.0.0.1\"]}");
        assertTrue(added.statusCode() == 201 || added.statusCode() == 200, added.body());
        String system = "/devmgr/v2/storage-systems/" + json.readTree(added.body()).get("id").asText();
        JsonNode status = json.readTree(app.call("GET", system, null).body());
        for (long end = System.currentTimeMillis() + 60_000; !"optimal".equals(status.path("status").asText()); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, status.toString());
            status = json.readTree(app.call("GET", system, null).body());
        }
        return system;
    }
}
