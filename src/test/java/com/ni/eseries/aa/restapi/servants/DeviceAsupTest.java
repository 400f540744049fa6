/*
 * Covers the device ASUP endpoints of a running Webapp: saving delivery and schedule settings,
 * seeing ASUP become enabled on the array, and verifying a delivery configuration. The mail check
 * reuses AutoSupportTest.receiveOneMail on local port 25 and is skipped when that port cannot be
 * bound. Settings are compared as JSON subtrees, and the array's state is polled because the
 * change reaches it asynchronously.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The device ASUP settings saved and read back; turning ASUP on reaches the array; a delivery verified. */
class DeviceAsupTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void asupSettingsAreKeptAndTheArrayTurnsAsupOn() throws Exception {
        Webapp app = Webapp.get();
        // Adding the system gives its path; its wwn then identifies it in the device list.
        String wwn = ok(app.call("GET", app.addSystem("127.0.0.1"), null)).get("wwn").asText();
        String delivery = "{\"method\":\"smtp\",\"proxyHost\":null,\"proxyPort\":null,\"mailRelayServer\":\"127.0.0.1\","
                + "\"mailSenderAddress\":\"array@example.com\"}";
        String schedule = "{\"dailyMinTime\":60,\"dailyMaxTime\":120,\"weeklyMinTime\":180,\"weeklyMaxTime\":240,"
                + "\"daysOfWeek\":[\"tuesday\",\"saturday\"]}";
        // Only asupEnabled is checked in the POST answer; delivery and schedule are compared from
        // the GET.
        JsonNode set = ok(app.call("POST", "/devmgr/v2/device-asup", "{\"asupEnabled\":true,\"delivery\":" + delivery
                + ",\"schedule\":" + schedule + "}"));
        assertTrue(set.get("asupEnabled").asBoolean());
        JsonNode got = ok(app.call("GET", "/devmgr/v2/device-asup", null));
        assertEquals(JSON.readTree(delivery), got.get("delivery"));
        assertEquals(JSON.readTree(schedule), got.get("schedule"));

        boolean enabled = false;
        // Polls every 200 ms for up to 30 seconds; the inner loop scans every device and sets
        // enabled once the one with this wwn reports ASUP on. The loop also ends at the deadline
        // and leaves the assertion below to fail.
        for (long end = System.currentTimeMillis() + 30_000; !enabled && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (JsonNode device : ok(app.call("GET", "/devmgr/v2/device-asup/devices", null))) {
                enabled |= device.get("wwn").asText().equals(wwn) && device.get("asupEnabled").asBoolean();
            }
        }
        assertTrue(enabled);
    }

    @Test
    void aMailDeliveryIsVerifiedByATestMessageThroughTheRelayAndHttpsIsRefused() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        ServerSocket relay;
        try {
            relay = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            Assumptions.abort("port 25, which the test message is sent to, can't be taken here: " + e.getMessage());
            return;
        }
        // try (relay) closes the listening socket on leaving the block, also when an assertion
        // fails, so port 25 is free again for other tests.
        try (relay) {
            CompletableFuture<String> mail = AutoSupportTest.receiveOneMail(relay);
            assertTrue(ok(app.call("POST", "/devmgr/v2/device-asup/verify-config", "{\"delivery\":{\"method\":\"smtp\","
                    + "\"mailRelayServer\":\"127.0.0.1\",\"mailSenderAddress\":\"array@example.com\"}}")).get("successful").asBoolean());
            // The test message must carry the sender address from the request as its From header.
            assertTrue(mail.get().contains("From: array@example.com"), mail.get());
        }
        // Runs after the relay is closed; an https delivery with no further details must report
        // successful as false.
        assertFalse(ok(app.call("POST", "/devmgr/v2/device-asup/verify-config", "{\"delivery\":{\"method\":\"https\"}}"))
                .get("successful").asBoolean());
    }
}
