/*
 * Tests diagnostic calls on one array, which @BeforeAll adds once and keeps in static fields
 * shared by all tests. The shell test reads the configuration generation through symbol/getSAData
 * before and after a command to show that the command changed nothing. The core dump test triggers
 * a dump, waits for the dump information to show its tag and checks that another tag is refused.
 * The health check test expects every check on the array to pass.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The controller shell, core dumps and the health check, answered from the array's state. */
class DiagnosticsTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void theShellPrintsTheStateOfTheCommandWithoutChangingTheArray() throws Exception {
        // Taken before the command, so an equal value afterwards shows the configuration was not
        // changed.
        long generation = configGeneration();
        HttpResponse<String> shell = app.call("POST", system + "/shell", "{\"command\":\"spmVerifyDatabase\"}");
        assertEquals(200, shell.statusCode(), shell.body());
        assertTrue(shell.body().contains("LUN 1: Volume_1 -> Host_1"), shell.body());
        assertTrue(shell.body().contains("SPM Database Verification: PASSED"), shell.body());
        assertEquals(generation, configGeneration());

        HttpResponse<String> unknown = app.call("POST", system + "/shell", "{\"command\":\"noSuchCommand\"}");
        // An unknown command name is refused with 422.
        assertEquals(422, unknown.statusCode(), unknown.body());
    }

    @Test
    void aTriggeredCoreDumpShowsInTheCoreDumpInformation() throws Exception {
        HttpResponse<String> triggered = app.call("POST", system + "/symbol/triggerDPLCoreDumpOnDemand", null);
        assertEquals(200, triggered.statusCode(), triggered.body());
        // The tag returned by the trigger identifies this dump in the information read next.
        int tag = JSON.readTree(triggered.body()).get("dplCoreDumpTag").asInt();
        JsonNode info = JSON.readTree(app.call("GET", system + "/core-dump-info", null).body());
        // path returns a missing node when the field is absent, and its asInt is 0, so an answer
        // without a tag keeps the poll going instead of throwing; polls every 200 ms for up to 30
        // seconds.
        for (long end = System.currentTimeMillis() + 30_000; info.path("dplCoreDumpTag").asInt() != tag; Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, info.toString());
            info = JSON.readTree(app.call("GET", system + "/core-dump-info", null).body());
        }
        // A freshly triggered dump has not been retrieved yet.
        assertTrue(info.get("dplCoreDumpNeedsRetrieved").asBoolean(), info.toString());

        // tag + 1 is sent as the raw body; asking for that tag is expected to be refused with 422.
        HttpResponse<String> unknown = app.call("POST", system + "/symbol/getDPLCoreDumpInformation", String.valueOf(tag + 1));
        assertEquals(422, unknown.statusCode(), unknown.body());
    }

    @Test
    void anOptimalArrayPassesTheHealthCheck() throws Exception {
        HttpResponse<String> check = app.call("POST", system + "/health-check", null);
        assertEquals(200, check.statusCode(), check.body());
        JsonNode result = JSON.readTree(check.body());
        assertEquals("ok", result.at("/melCheck/result").asText(), check.body());
        assertEquals("ok", result.at("/configurationDatabaseCheck/status").asText(), check.body());
        assertTrue(result.get("successful").asBoolean(), check.body());
    }

    /**
     * Reads configGeneration from the array data through the symbol call; the shell test compares
     * two such reads.
     */
    private long configGeneration() throws Exception {
        return JSON.readTree(app.call("POST", system + "/symbol/getSAData", null).body()).get("configGeneration").asLong();
    }
}
