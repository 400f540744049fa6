/*
 * Saves a storage system's e-mail alert and syslog settings, reads each back unchanged and runs
 * their test actions. Settings are compared as parsed JSON trees, so field order does not matter,
 * but every value, nulls included, must match. The syslog test listens on a local UDP socket and
 * checks the first datagram the server sends there.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A storage system's e-mail alert and syslog settings saved, read back and tested. */
class DeviceAlertTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void alertSettingsAreKeptAndTheirTestsAreSent() throws Exception {
        Webapp app = Webapp.get();
        String alerts = app.addSystem("127.0.0.1") + "/device-alerts";
        JsonNode settings = JSON.readTree("{\"alertingEnabled\":true,\"emailServerAddress\":\"127.0.0.1\","
                + "\"emailSenderAddress\":\"array@example.com\",\"sendAdditionalContactInformation\":false,"
                + "\"additionalContactInformation\":null,\"recipientEmailAddresses\":[\"ops@example.com\"]}");
        // Both the POST answer and a later GET must equal what was sent.
        assertEquals(settings, ok(app.call("POST", alerts, settings.toString())));
        assertEquals(settings, ok(app.call("GET", alerts, null)));
        // Only checks that the test got past the mail server check; whether a mail arrives is not
        // examined.
        assertNotEquals("noMailServerConfigured", ok(app.call("POST", alerts + "/alert-email-test", null)).get("response").asText());

        // Port 0 gives a free ephemeral port on loopback, which is written into the settings
        // below; the 10-second timeout makes receive fail rather than block forever.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(10000);
            String syslog = "{\"syslogReceivers\":[{\"serverName\":\"127.0.0.1\",\"portNumber\":" + receiver.getLocalPort()
                    + "}],\"defaultFacility\":3,\"defaultTag\":\"alerts\"}";
            assertEquals(JSON.readTree(syslog), ok(app.call("POST", alerts + "/alert-syslog", syslog)));
            assertEquals(JSON.readTree(syslog), ok(app.call("GET", alerts + "/alert-syslog", null)));
            assertEquals("syslogSentOK", ok(app.call("POST", alerts + "/alert-syslog-test", null)).get("response").asText());
            // A 1024-byte buffer is enough, since only the start of the datagram is checked.
            DatagramPacket message = new DatagramPacket(new byte[1024], 1024);
            receiver.receive(message);
            // A syslog priority is the facility times eight plus the severity: facility 3 gives
            // 24, so <30> carries severity 6, followed by the defaultTag alerts and a colon.
            assertTrue(new String(message.getData(), 0, message.getLength(), StandardCharsets.UTF_8).startsWith("<30>alerts: "));
        }
    }
}
