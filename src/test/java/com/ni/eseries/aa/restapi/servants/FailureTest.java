package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class FailureTest {

    @Test
    void anOptimalArrayReportsAnEmptyFailureList() throws Exception {
        Webapp app = Webapp.get();
        HttpResponse<String> failures = app.call("GET", app.addSystem("127.0.0.1") + "/failures", null);
        assertEquals(200, failures.statusCode(), failures.body());
        JsonNode list = new ObjectMapper().readTree(failures.body());
        assertTrue(list.isArray() && list.isEmpty(), failures.body());
    }
}
