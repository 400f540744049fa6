/*
 * Changes the settings of the second ethernet interface the array lists and reads them back with a
 * new GET. It then shows that a DNS server address that is not valid IPv4 is refused and leaves
 * the stored settings as they were. Each request body starts with the interface's controllerRef
 * and interfaceRef.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A controller's management port and network settings changed through configuration/ethernet-interfaces. */
class NetworkSettingsTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void settingsSentForAnInterfaceAreReadBackAndABadDnsServerIsRefused() throws Exception {
        // Index 1 picks the second interface; the refused request and every read use the same
        // index.
        JsonNode port = ok(app.call("GET", system + "/configuration/ethernet-interfaces", null)).get(1);
        // A JSON prefix left open with a trailing comma; each request appends its own fields and
        // the closing brace.
        String target = "{\"controllerRef\":\"" + port.get("controllerRef").asText() + "\",\"interfaceRef\":\""
                + port.get("interfaceRef").asText() + "\",";
        ok(app.call("POST", system + "/configuration/ethernet-interfaces", target
                + "\"ipv4GatewayAddress\":\"10.0.0.1\",\"interfaceName\":\"mgmt-b\",\"ipv4SubnetMask\":\"255.255.255.0\","
                + "\"dnsAcquisitionDescriptor\":{\"dnsServers\":[{\"addressType\":\"ipv4\",\"ipv4Address\":\"10.0.0.53\"}]},"
                + "\"ntpAcquisitionDescriptor\":{\"ntpServers\":[{\"addrType\":\"ipvx\",\"ipvxAddress\":{\"addressType\":\"ipv4\",\"ipv4Address\":\"10.0.0.123\"}}]}}"));

        JsonNode read = ok(app.call("GET", system + "/configuration/ethernet-interfaces", null)).get(1);
        assertEquals("10.0.0.1", read.get("ipv4GatewayAddress").asText());
        assertEquals("mgmt-b", read.get("interfaceName").asText());
        assertEquals("255.255.255.0", read.get("ipv4SubnetMask").asText());
        // The request sends dnsAcquisitionDescriptor and ntpAcquisitionDescriptor, but the read
        // returns dnsProperties and ntpProperties, so the paths differ from the request's field
        // names.
        assertEquals("10.0.0.53", read.at("/dnsProperties/dnsServers/0/ipv4Address").asText());
        assertEquals("10.0.0.123", read.at("/ntpProperties/ntpServers/0/ipvxAddress/ipv4Address").asText());

        HttpResponse<String> refused = app.call("POST", system + "/configuration/ethernet-interfaces", target
                + "\"dnsAcquisitionDescriptor\":{\"dnsServers\":[{\"addressType\":\"ipv4\",\"ipv4Address\":\"300.0.0.53\"}]}}");
        assertEquals(422, refused.statusCode(), refused.body());
        JsonNode kept = ok(app.call("GET", system + "/configuration/ethernet-interfaces", null)).get(1);
        // The DNS server set before the refusal is still stored.
        assertEquals("10.0.0.53", kept.at("/dnsProperties/dnsServers/0/ipv4Address").asText());
    }
}
