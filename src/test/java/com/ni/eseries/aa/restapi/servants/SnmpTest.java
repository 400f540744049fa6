/*
 * Sets the SNMP configuration of an added system with two communities, one of them with a trap
 * destination, and reads each field back through JSON pointers. A second set whose two communities
 * share one name must be refused with 422.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The array's SNMP agent configured through /snmp and read back. */
class SnmpTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void aConfigurationIsReadBackAndDuplicateCommunitiesAreRefused() throws Exception {
        Webapp app = Webapp.get();
        String snmp = app.addSystem("127.0.0.1") + "/snmp";
        HttpResponse<String> set = app.call("POST", snmp, "{\"sysName\":\"array-1\",\"sysContact\":\"ops\",\"communities\":["
                + "{\"name\":\"public\",\"permissions\":\"readOnly\",\"trapDestinations\":[{\"receiverAddress\":\"10.1.1.1\",\"sendAuthenticationFailureTraps\":true}]},"
                + "{\"name\":\"private\",\"permissions\":\"readWrite\",\"trapDestinations\":[]}]}");
        assertEquals(200, set.statusCode(), set.body());
        JsonNode read = JSON.readTree(app.call("GET", snmp, null).body());
        assertEquals("array-1", read.get("sysName").asText());
        assertEquals("ops", read.get("sysContact").asText());
        // Communities read back in the order they were posted, so index 0 is public and index 1 is
        // private.
        assertEquals("public", read.at("/communities/0/name").asText());
        assertEquals("10.1.1.1", read.at("/communities/0/trapDestinations/0/receiverAddress").asText());
        assertEquals("readWrite", read.at("/communities/1/permissions").asText());

        // Both communities are named twice with identical settings, and the whole set must fail
        // with 422.
        HttpResponse<String> refused = app.call("POST", snmp, "{\"communities\":[{\"name\":\"twice\",\"permissions\":\"readOnly\","
                + "\"trapDestinations\":[]},{\"name\":\"twice\",\"permissions\":\"readOnly\",\"trapDestinations\":[]}]}");
        assertEquals(422, refused.statusCode(), refused.body());
    }
}
