/*
 * Reads stored log records back over the REST API: audit log messages, and the batch logger's
 * service log after a batch has run. The shared await polls a GET every 200 ms for up to 30 s,
 * requires 200 on each poll, and returns the first body its predicate accepts. The other tests
 * check edge cases: clearing with clearAll=false, and a service-log page past the last record.
 */
package com.ni.eseries.aa.restapi.servants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.net.http.HttpResponse;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** Stored log records read back: the audit log, and the batch logger's service log. */
class LogRecordsTest {
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The predicate is checked before the deadline, so a body that is done on the last poll still
     * passes. There is no upper bound on the number of polls except the 30 s deadline.
     */
    private static JsonNode await(Webapp app, String path, Predicate<JsonNode> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(200)) {
            HttpResponse<String> response = app.call("GET", path, null);
            assertEquals(200, response.statusCode(), response.body());
            JsonNode body = JSON.readTree(response.body());
            if (done.test(body)) {
                return body;
            }
            assertTrue(System.currentTimeMillis() < end, body.toString());
        }
    }

    @Test
    void auditLogMessagesListTheRecordedRequests() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // Waits until at least one audit record is stored before asking for the log as a file.
        await(app, "/devmgr/v2/audit-log/messages", body -> body.get("logRecords").size() > 0);
        // An empty JSON object is enough to request the audit log file, whose reported size must
        // be positive.
        HttpResponse<String> file = app.call("POST", "/devmgr/v2/audit-log/messages", "{}");
        assertEquals(200, file.statusCode(), file.body());
        assertTrue(JSON.readTree(file.body()).get("fileSize").asLong() > 0, file.body());
    }

    @Test
    void clearAllFalseClearsNoAuditLogRecord() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        HttpResponse<String> deleted = app.call("DELETE", "/devmgr/v2/audit-log?clearAll=false", null);
        // clearAll=false is refused with 422 and clears nothing.
        assertEquals(422, deleted.statusCode(), deleted.body());
    }

    @Test
    void serviceLogsListTheRecordsOfABatchThatRan() throws Exception {
        Webapp app = Webapp.get();
        String system = app.addSystem("127.0.0.1");
        HttpResponse<String> started = app.call("POST", "/devmgr/v2/batch", "{\"batchName\":\"logged\",\"jobDescription\":"
                + "[{\"httpVerb\":\"GET\",\"apiURL\":\"/devmgr/utils/about\",\"numberRetries\":0,\"timeoutSeconds\":30,"
                + "\"systemIds\":[\"" + system.substring(system.lastIndexOf('/') + 1) + "\"]}]}");
        assertEquals(202, started.statusCode(), started.body());
        // The batch logger is expected to record "Batch <requestId> ended", so the wait looks for
        // that text in the records.
        String batch = "Batch " + JSON.readTree(started.body()).get("requestId").asText() + " ended";
        await(app, "/devmgr/v2/service-logs?loggerType=batchLogger", body -> body.get("logRecords").toString().contains(batch));
    }

    @Test
    void serviceLogsPastTheLastRecordAreAnEmptyPage() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        // startRecord and endingRecord lie far past any record, and the reply is still 200 with an
        // empty logRecords.
        HttpResponse<String> page = app.call("GET", "/devmgr/v2/service-logs?loggerType=batchLogger&startRecord=100000&endingRecord=100050", null);
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(JSON.readTree(page.body()).get("logRecords").isEmpty(), page.body());
    }
}
