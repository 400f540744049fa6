/*
 * Calls SYMbol procedures by name through the tunnel of one system added before all tests, and
 * compares their answers with the REST resources. A read procedure returns the same world wide
 * name as the graph, and a one-controller object graph links each drive's location to its tray.
 * The controller clock is read and set. A delete of an unknown volume is refused with a verbose
 * 422 error, or with the bare return code in a 200 answer when verboseErrorResponse is false.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import devmgr.api.symbol.ReturnCode;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SYMbol procedures called by name through /symbol/{procedure}, answered by the array. */
class SymbolTunnelTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void aReadProcedureReturnsTheArraysOwnData() throws Exception {
        HttpResponse<String> saData = app.call("POST", system + "/symbol/getSAData", null);
        assertEquals(200, saData.statusCode(), saData.body());
        JsonNode graph = JSON.readTree(app.call("GET", system + "/graph", null).body());
        // getSAData's answer has saId at its top level, while the graph nests it under sa and
        // saData.
        assertEquals(graph.at("/sa/saData/saId/worldWideName").asText(), JSON.readTree(saData.body()).at("/saId/worldWideName").asText());
    }

    @Test
    void theGraphOfOneControllerIsWrittenWholeAndTheClockIsTheArraysOwn() throws Exception {
        // The controller parameter picks which controller answers: a here, and b for the clock
        // read below.
        HttpResponse<String> graph = app.call("POST", system + "/symbol/getObjectGraph?controller=a", null);
        assertEquals(200, graph.statusCode());
        JsonNode drive = JSON.readTree(graph.body()).at("/drive/0/physicalLocation");
        assertEquals("tray", drive.at("/locationParent/typedReference/componentType").asText(), drive.toString());
        // The drive's trayRef and the symbolRef of its parent's typed reference must name the same
        // tray.
        assertEquals(drive.get("trayRef").asText(), drive.at("/locationParent/typedReference/symbolRef").asText());

        long time = JSON.readTree(app.call("POST", system + "/symbol/getControllerTime?controller=b", null).body()).get("time").asLong();
        // The controller time is in seconds, so the local millisecond clock is divided by 1000,
        // and up to a minute of difference is allowed.
        assertTrue(Math.abs(time - System.currentTimeMillis() / 1000) < 60, String.valueOf(time));
    }

    @Test
    void theControllerTimeIsSetFromAQuotedNumber() throws Exception {
        // The seconds are sent as a quoted JSON string rather than a number, and the answer is the
        // JSON string ok.
        HttpResponse<String> set = app.call("POST", system + "/symbol/setControllerTime", "\"" + System.currentTimeMillis() / 1000 + "\"");
        assertEquals(200, set.statusCode(), set.body());
        assertEquals("\"ok\"", set.body());
    }

    @Test
    void aChangeWithAnUnknownReferenceIsRefusedAs422OrAsAReturnCode() throws Exception {
        String unknownVolume = "\"02FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\"";
        HttpResponse<String> verbose = app.call("POST", system + "/symbol/deleteVolume", unknownVolume);
        assertEquals(422, verbose.statusCode(), verbose.body());
        JsonNode error = JSON.readTree(verbose.body());
        assertEquals("symbol", error.get("codeType").asText());
        // retcode holds the numeric value of ReturnCode.illegalParam as text, and errorMessage
        // holds its name.
        assertEquals(String.valueOf(ReturnCode.illegalParam.value), error.get("retcode").asText());
        assertEquals("illegalParam", error.get("errorMessage").asText());

        // With verboseErrorResponse=false, the same failure comes back as 200 with the return
        // code's name as a JSON string, so only the body tells it apart from success.
        HttpResponse<String> plain = app.call("POST", system + "/symbol/deleteVolume?verboseErrorResponse=false", unknownVolume);
        assertEquals(200, plain.statusCode(), plain.body());
        assertEquals("\"illegalParam\"", plain.body());
    }
}
