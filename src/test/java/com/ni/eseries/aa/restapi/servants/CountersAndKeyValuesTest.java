/*
 * Checks the counter and key-value endpoints of a running Webapp through a sequence of calls on a
 * single name each. The value helper requires status 200 and returns the body's value field as
 * text, so numbers are compared as strings. Each test ends by deleting its name, which lets the
 * first increment on the next run start again from 1.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The server's own counters and key-value pairs: set, read, deleted. */
class CountersAndKeyValuesTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    private static String value(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body()).get("value").asText();
    }

    @Test
    void aCounterIsIncrementedSetAndDeleted() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String counter = "/devmgr/v2/counters/test_counter";
        // Counting starts from nothing: the first increment gives 1, the second 2.
        assertEquals("1", value(app.call("POST", counter + "/increment", null)));
        assertEquals("2", value(app.call("POST", counter + "/increment", null)));
        assertEquals("7", value(app.call("POST", counter + "/setCounter?value=7", null)));
        assertEquals("7", value(app.call("GET", counter, null)));
        // setCounter without a value query parameter is refused with 422.
        assertEquals(422, app.call("POST", counter + "/setCounter", null).statusCode());
        assertEquals(204, app.call("DELETE", counter, null).statusCode());
        // A deleted counter reads as 0 rather than as missing.
        assertEquals("0", value(app.call("GET", counter, null)));
    }

    @Test
    void aKeyValueIsSetFromTheBodyOrTheQueryAndDeleted() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String key = "/devmgr/v2/key-values/test_key";
        assertEquals("from body", value(app.call("POST", key, "from body")));
        // When both are given, the query value wins over the body, with %20 decoded to a space.
        assertEquals("from query", value(app.call("POST", key + "?value=from%20query", "from body")));
        assertEquals("from query", value(app.call("GET", key, null)));
        assertTrue(app.call("GET", "/devmgr/v2/key-values", null).body().contains("\"key\":\"test_key\""));
        assertEquals(204, app.call("DELETE", key, null).statusCode());
        // A deleted key still reads with status 200, but with an empty value.
        assertEquals("", value(app.call("GET", key, null)));
    }
}
