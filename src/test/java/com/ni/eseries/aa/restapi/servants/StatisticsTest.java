/*
 * Reads the controller and interface statistics of an added system, first raw with usecache=false
 * and then analysed. Analysed statistics stay empty until the poller has two samples, so the test
 * polls for up to 90 seconds before checking that combined IOPS are positive. An unknown
 * controller gives an empty list, not an error.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Controller and interface statistics read from the array, and analysed once the poller has two samples. */
class StatisticsTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    private static JsonNode get(String path) throws Exception {
        return ok(app.call("GET", system + path, null), 200);
    }

    @Test
    void controllerAndInterfaceStatisticsComeBackRawAndAnalysed() throws Exception {
        JsonNode controllers = get("/controller-statistics?usecache=false");
        assertTrue(controllers.get(0).get("readIopsTotal").asDouble() > 0, controllers.toString());
        // Raw statistics come one per controller, in the same order as the controller list,
        // matched by controllerId against id.
        assertEquals(get("/controllers").findValuesAsText("id"), controllers.findValuesAsText("controllerId"));
        assertTrue(get("/interface-statistics?usecache=false").get(0).get("readOps").asDouble() > 0);

        JsonNode analysed = get("/analysed-controller-statistics");
        // Polls once a second; the deadline assertion fails with its message if no analysed sample
        // arrives within 90 seconds.
        for (long end = System.currentTimeMillis() + 90_000; analysed.size() == 0; Thread.sleep(1000)) {
            assertTrue(System.currentTimeMillis() < end, "no analysed statistics after two polls");
            analysed = get("/analysed-controller-statistics");
        }
        assertTrue(analysed.get(0).get("combinedIOps").asDouble() > 0, analysed.toString());
        assertTrue(get("/analysed-interface-statistics").get(0).get("combinedIOps").asDouble() > 0);
    }

    @Test
    void anUnknownControllerGivesNoStatistics() throws Exception {
        // A 40-character id that matches no controller still answers 200, with an empty list.
        assertEquals(0, get("/controller-statistics/" + "07".repeat(20) + "?usecache=false").size());
    }
}
