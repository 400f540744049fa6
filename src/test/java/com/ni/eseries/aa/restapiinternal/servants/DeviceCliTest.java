/*
 * Sends the device CLI a two-command script to parse, then runs one command against the local
 * array. The CLI path is the system path with its /devmgr/v2/ part switched to /devmgr/internal/.
 */
package com.ni.eseries.aa.restapiinternal.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.Test;

/** A two-command script parsed by the device CLI, and a command run against the array. */
class DeviceCliTest {

    @Test
    void aScriptIsSplitIntoItsCommandsAndACommandAnswersFromTheArray() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        String cli = system.replace("/devmgr/v2/", "/devmgr/internal/") + "/cli";
        // Sent as text/plain rather than JSON, through the call variant that takes a content type.
        JsonNode parsed = ok(app.call("POST", cli + "/parse", "text/plain", "show controller;\n  show volume;\n"));
        assertTrue(parsed.get("errorMessage").isNull(), parsed.toString());
        assertEquals(2, parsed.get("commands").size());
        assertEquals("show volume", parsed.at("/commands/1/command").asText());
        assertEquals(2, parsed.at("/commands/1/scriptLine").asInt());
        assertEquals(3, parsed.at("/commands/1/scriptColumn").asInt());

        String volume = ok(app.call("GET", system + "/volumes", null)).get(0).get("label").asText();
        JsonNode shown = ok(app.call("POST", cli + "/command", "{\"command\":{\"command\":\"show volume\"}}"));
        assertEquals("complete", shown.get("status").asText(), shown.toString());
        // The label of the first listed volume must appear in double quotes in the command's
        // output.
        assertTrue(shown.get("outputValue").asText().contains("\"" + volume + "\""));
    }
}
