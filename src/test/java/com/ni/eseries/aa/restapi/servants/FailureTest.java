package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class FailureTest {

    @Test
    void anOptimalArrayReportsAnEmptyFailureList() throws Exception {
        Webapp app = Webapp.get();
        HttpResponse<String> failures = app.call("GET", app.addSystem("127.0.0.1") + "/failures", null);
        assertEquals(200, failures.statusCode(), failures.body());
        JsonNode list = new ObjectMapper().readTree(failures.body());
        assertTrue(list.isArray() && list.isEmpty(), failures.body());
    }

    @Test
    void aFailedPoolDriveShowsWithItsPoolUntilItIsOptimalAgain() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        ObjectMapper json = new ObjectMapper();
        String drive = json.readTree(app.call("GET", system + "/drives", null).body()).get(0).get("id").asText();
        // The drive id is sent as a JSON string body.
        assertEquals(200, app.call("POST", system + "/symbol/setDriveToFailed", "\"" + drive + "\"").statusCode());
        try {
            JsonNode list = json.readTree(app.call("GET", system + "/failures", null).body());
            // The drive failure is expected first and the pool failure naming the same drive
            // second, so the test depends on that order.
            assertEquals("driveFail", list.at("/0/failureType").asText(), list.toString());
            assertEquals(drive, list.at("/0/objectRef").asText(), list.toString());
            assertEquals("diskPoolDriveFailure", list.at("/1/failureType").asText(), list.toString());
            assertEquals(drive, list.at("/1/extraData/failedDrives/0/id").asText(), list.toString());
            HttpResponse<String> again = app.call("POST", system + "/symbol/setDriveToFailed", "\"" + drive + "\"");
            // Failing a drive that is already failed is refused with 422.
            assertEquals(422, again.statusCode(), again.body());
        } finally {
            // Runs even after a failed assertion, returning the drive to optimal.
            assertEquals(200, app.call("POST", system + "/symbol/setDriveToOptimal", "\"" + drive + "\"").statusCode());
        }
    }
}
