/*
 * Stores, lists, reads and deletes persistent records under a system added to a running Webapp,
 * and checks that a large value survives the round trip intact. Bodies are built by string
 * concatenation, so the values are chosen to need no JSON escaping. Reads are compared with the
 * exact expected JSON text, so the answer's field order and whitespace are checked too.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Persistent records kept in the array's management client records. */
class ClientRecordsTest {

    @Test
    void aStoredRecordIsListedAndReadBackUntilItIsDeleted() throws Exception {
        Webapp app = Webapp.get();
        String records = app.addSystem("127.0.0.1") + "/persistent-records";
        // Contains no quotes or backslashes, so it can be pasted into the JSON body as it is.
        String value = "first line, then more: " + "x".repeat(600);
        assertEquals(204, app.call("POST", records, "{\"key\":\"client-record-test\",\"value\":\"" + value + "\"}").statusCode());
        assertTrue(app.call("GET", records, null).body().contains("\"client-record-test\""));
        HttpResponse<String> read = app.call("GET", records + "/client-record-test", null);
        assertEquals("{\"key\":\"client-record-test\",\"value\":\"" + value + "\"}", read.body());

        assertEquals(204, app.call("DELETE", records + "/client-record-test", null).statusCode());
        // After deletion the single-record read answers 404 rather than an empty value.
        assertEquals(404, app.call("GET", records + "/client-record-test", null).statusCode());
    }

    @Test
    void aRecordSpanningMoreThan128ClientRecordsIsReadBackWhole() throws Exception {
        Webapp app = Webapp.get();
        String records = app.addSystem("127.0.0.1") + "/persistent-records";
        StringBuilder value = new StringBuilder();
        // A fixed seed gives the same value on every run; base-36 text is only digits and
        // lower-case letters, so again no escaping is needed.
        Random random = new Random(39);
        // Stops at the first length of 60000 or more, at most a few characters past it, since each
        // chunk has at most six characters.
        while (value.length() < 60000) {
            value.append(Integer.toString(random.nextInt(Integer.MAX_VALUE), 36));
        }
        assertEquals(204, app.call("POST", records, "{\"key\":\"large-record-test\",\"value\":\"" + value + "\"}").statusCode());
        HttpResponse<String> read = app.call("GET", records + "/large-record-test", null);
        assertEquals("{\"key\":\"large-record-test\",\"value\":\"" + value + "\"}", read.body());
    }
}
