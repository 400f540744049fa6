/*
 * Covers hosts with iSCSI and FC ports, moving a host between groups, iSCSI entity and target
 * settings, and an NVMe-oF interface, all on one system added before the tests. Webapp.ok takes
 * each response with the status the test expects and yields its body as a JsonNode, so a chain of
 * calls reads like a series of checked steps. Each test pairs changes that must be read back with
 * one request that must be refused.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hosts with their iSCSI and FC ports, host groups, the iSCSI entity and target, the NVMe-oF interface. */
class HostPortsIscsiNvmeofTest {
    private static Webapp app;
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    @Test
    void hostsAreShownWithTheirIscsiAndFibreChannelPorts() throws Exception {
        // The secret is 16 characters, and supplying it makes the initiator's configured auth
        // method chap.
        JsonNode iscsi = ok(app.call("POST", system + "/hosts", "{\"name\":\"ports_iscsi_host\",\"ports\":[{\"type\":\"iscsi\","
                + "\"port\":\"iqn.1998-01.com.example:ports\",\"label\":\"iqn_port\",\"iscsiChapSecret\":\"secret_of_16_chr\"}]}"), 201);
        assertEquals("iqn.1998-01.com.example:ports", iscsi.at("/initiators/0/nodeName/iscsiNodeName").asText());
        String host = system + "/hosts/" + iscsi.get("id").asText();
        // A partial JSON prefix naming the initiator is reused to build two separate update
        // requests.
        String initiator = "{\"portsToUpdate\":[{\"portRef\":\"" + iscsi.at("/initiators/0/initiatorRef").asText() + "\",";
        // Only the label changes here, so the CHAP method set at creation must still be in place.
        JsonNode relabeled = ok(app.call("POST", host, initiator + "\"label\":\"db01a_iscsi_main\"}]}"), 200);
        assertEquals("db01a_iscsi_main", relabeled.at("/initiators/0/label").asText());
        assertEquals("chap", relabeled.at("/initiators/0/configuredAuthMethods/authMethodData/0/authMethod").asText());
        // An empty secret switches the auth method to none while the label from the previous
        // update is kept.
        JsonNode chapless = ok(app.call("POST", host, initiator + "\"iscsiChapSecret\":\"\"}]}"), 200);
        assertEquals("db01a_iscsi_main", chapless.at("/initiators/0/label").asText());
        assertEquals("none", chapless.at("/initiators/0/configuredAuthMethods/authMethodData/0/authMethod").asText());
        JsonNode fc = ok(app.call("POST", system + "/hosts", "{\"name\":\"ports_fc_host\",\"ports\":[{\"type\":\"fc\","
                + "\"port\":\"2100000E1E123456\",\"label\":\"wwpn_port\"}]}"), 201);
        // FC ports appear under ports, not initiators, with the WWPN as portName and their own
        // hostPortRef.
        assertEquals("2100000E1E123456", fc.at("/ports/0/portId/portName").asText());
        String relabel = "{\"portsToUpdate\":[{\"portRef\":\"" + fc.at("/ports/0/hostPortRef").asText() + "\",\"label\":\"relabeled\"}]}";
        assertEquals("relabeled", ok(app.call("POST", system + "/hosts/" + fc.get("id").asText(), relabel), 200)
                .at("/ports/0/hostPortName").asText());

        // The same IQN in upper case is still refused with 422, so the duplicate check ignores
        // case.
        assertEquals(422, app.call("POST", system + "/hosts", "{\"name\":\"ports_other_host\",\"ports\":[{\"type\":\"iscsi\","
                + "\"port\":\"IQN.1998-01.COM.EXAMPLE:PORTS\"}]}").statusCode());
    }

    @Test
    void aHostMovesIntoAGroupAndBack() throws Exception {
        String host = ok(app.call("POST", system + "/hosts", "{\"name\":\"moved_host\"}"), 201).get("id").asText();
        // The group is created with the host already in it, so the host's clusterRef must name the
        // group.
        String group = ok(app.call("POST", system + "/host-groups", "{\"name\":\"move_group\",\"hosts\":[\"" + host + "\"]}"), 201)
                .get("id").asText();
        assertEquals(group, ok(app.call("GET", system + "/hosts/" + host, null), 200).get("clusterRef").asText());
        // A move with no groupId takes the host out of its group, as the clusterRef here shows.
        assertEquals("0000000000000000000000000000000000000000",
                ok(app.call("POST", system + "/hosts/" + host + "/move", "{}"), 200).get("clusterRef").asText());
        // Updating the group with a hosts list puts the host back, which a second clusterRef read
        // confirms.
        ok(app.call("POST", system + "/host-groups/" + group, "{\"hosts\":[\"" + host + "\"]}"), 200);
        assertEquals(group, ok(app.call("GET", system + "/hosts/" + host, null), 200).get("clusterRef").asText());

        // Moving into a group ref the array does not hold answers 404.
        assertEquals(404, app.call("POST", system + "/hosts/" + host + "/move",
                "{\"groupId\":\"8500000000000000000000000000000000FFFFFF\"}").statusCode());
    }

    @Test
    void iscsiSettingsAreChangedAndReadBack() throws Exception {
        // The iSNS address and port are set in one request and must both read back.
        ok(app.call("POST", system + "/iscsi/entity", "{\"icmpPingResponseEnabled\":true,\"ipv4IsnsServerAddress\":\"10.1.2.3\","
                + "\"isnsServerTcpListenPort\":3300}"), 200);
        JsonNode entity = ok(app.call("GET", system + "/iscsi/entity", null), 200);
        assertEquals("10.1.2.3", entity.get("ipv4IsnsServerAddress").asText());
        assertEquals(3300, entity.get("isnsServerTcpListenPort").asInt());
        ok(app.call("POST", system + "/iscsi/target-settings", "{\"alias\":\"test_alias\",\"enableChapAuthentication\":true,"
                + "\"chapSecret\":\"secret_of_16_chr\"}"), 200);
        JsonNode target = ok(app.call("GET", system + "/iscsi/target-settings", null), 200);
        // The alias comes back nested as alias/iscsiAlias, not as the flat field it was sent as.
        assertEquals("test_alias", target.at("/alias/iscsiAlias").asText());
        assertEquals("chap", target.at("/configuredAuthMethods/authMethodData/0/authMethod").asText());

        // An octet of 300 is outside 0..255, so the address is refused with 422.
        assertEquals(422, app.call("POST", system + "/iscsi/entity", "{\"ipv4IsnsServerAddress\":\"10.1.2.300\"}").statusCode());
    }

    @Test
    void anNvmeofSettingChangesOnTheNvmeInterfaceOnly() throws Exception {
        // The first entry of the NVMe-oF entity list supplies the interface to change.
        String nvme = ok(app.call("GET", system + "/nvmeof/entity", null), 200).get(0).get("interfaceRef").asText();
        JsonNode changed = ok(app.call("POST", system + "/nvmeof/interfaces/" + nvme,
                "{\"settings\":{\"ibSettings\":{\"networkSettings\":{\"ipv4Address\":\"192.168.20.5\"}}}}"), 200);
        // The new address reads back under the interface's nvmeofProperties.
        assertEquals("192.168.20.5", changed.at("/commandProtocolPropertiesList/commandProtocolProperties/0/nvmeProperties"
                + "/nvmeofProperties/ipv4Address").asText());

        // An iSCSI interface's ref sent as the nvmeInterface must be refused with 422.
        String iscsi = ok(app.call("GET", system + "/interfaces?interfaceType=iscsi", null), 200).get(0).get("interfaceRef").asText();
        assertEquals(422, app.call("POST", system + "/nvmeof/entity",
                "{\"nvmeInterface\":\"" + iscsi + "\",\"ipv4Address\":[\"192.168.20.6\"]}").statusCode());
    }
}
