package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the program and the array record of a change: events, the array's MEL, the audit log. */
class EventsTest {
    private static Webapp app;
    /**
     * Path returned by addSystem, used as the prefix of every per-system request.
     */
    private static String system;

    @BeforeAll
    static void addTheArray() throws Exception {
        app = Webapp.get();
        system = app.addSystem("127.0.0.1");
    }

    private static JsonNode call(String method, String path, String json, int status) throws Exception {
        return ok(app.call(method, path, json), status);
    }

    /**
     * Returns the highest eventNumber in the list, or 0 for an empty list.
     */
    private static long last(JsonNode events) {
        long last = 0;
        for (JsonNode event : events) {
            last = Math.max(last, event.get("eventNumber").asLong());
        }
        return last;
    }

    /** Waits for the events after lastKnown at the path until one holds the text. */
    private static void awaitEvent(String path, long lastKnown, String text) throws Exception {
        String events = "";
        // events starts empty, so at least one request is made. The 30-second deadline is checked
        // before each request, and every request reads again from lastKnown, which is harmless
        // because only containment is tested.
        for (long end = System.currentTimeMillis() + 30_000; !events.contains(text); ) {
            assertTrue(System.currentTimeMillis() < end, events);
            events = call("GET", path + "?lastKnown=" + lastKnown + "&wait=5", null, 200).toString();
        }
    }

    @Test
    void aChangeIsReportedAsAnEventOfTheSystemAndAGlobalOne() throws Exception {
        // lastKnown=-1 with wait=0 returns the current events at once; their highest number is the
        // baseline for the wait.
        long systemLast = last(call("GET", system + "/events?lastKnown=-1&wait=0", null, 200));
        String host = call("POST", system + "/hosts", "{\"name\":\"test_event_host\"}", 201).get("id").asText();
        awaitEvent(system + "/events", systemLast, "\"addedObjects\":[{\"type\":\"host\",\"id\":\"" + host + "\"");
        call("DELETE", system + "/hosts/" + host, null, 204);

        long globalLast = last(call("GET", "/devmgr/v2/events?lastKnown=-1&wait=0", null, 200));
        // A tag change on the system must show as a storageSystemMDChangeEvent in the global
        // stream; the tags are removed afterwards.
        call("POST", system, "{\"metaTags\":[{\"key\":\"test_event_tag\",\"valueList\":[\"x\"]}]}", 200);
        awaitEvent("/devmgr/v2/events", globalLast, "\"eventType\":\"storageSystemMDChangeEvent\"");
        call("POST", system, "{\"removeAllTags\":true}", 200);
    }

    @Test
    void theMelShowsAChangeUntilItIsCleared() throws Exception {
        long before = call("GET", system + "/mel-events/available", null, 200).get("endingSeqNum").asLong();
        String host = call("POST", system + "/hosts", "{\"name\":\"test_mel_host\"}", 201).get("id").asText();
        JsonNode newest = call("GET", system + "/mel-events?count=1", null, 200).get(0);
        // The newest entry must come at or after the sequence number that was last before the host
        // was made.
        assertTrue(newest.get("sequenceNumber").asLong() >= before, newest.toString());
        call("DELETE", system + "/hosts/" + host, null, 204);

        call("DELETE", system + "/mel-events?clearCache=true", null, 204);
        long start = call("GET", system + "/mel-events/available", null, 200).get("startingSeqNum").asLong();
        // After the clear, the first available sequence number must lie beyond the entry seen for
        // the host.
        assertTrue(start > newest.get("sequenceNumber").asLong(), "the MEL was not cleared");
        // No entry older than the new start may still be returned.
        for (JsonNode entry : call("GET", system + "/mel-events", null, 200)) {
            assertTrue(entry.get("sequenceNumber").asLong() >= start, entry.toString());
        }
    }

    @Test
    void theAuditLogConfigurationIsSavedAndOldRecordsAreDeleted() throws Exception {
        String config = "/devmgr/v2/audit-log/config";
        JsonNode saved = call("GET", config, null, 200);
        JsonNode changed = call("POST", config, "{\"auditLogMaxRecords\":20000,\"auditLogLevel\":\"all\"}", 200);
        assertEquals(20000, changed.get("auditLogMaxRecords").asInt());
        assertEquals("all", call("GET", config, null, 200).get("auditLogLevel").asText());
        // 20000 is accepted but 50001 is refused with 422.
        call("POST", config, "{\"auditLogMaxRecords\":50001}", 422);
        // Restores the configuration read at the start.
        call("POST", config, saved.toString(), 200);

        // A delete without retentionCount is refused with 422.
        call("DELETE", "/devmgr/v2/audit-log", null, 422);
        long before = call("GET", "/devmgr/v2/audit-log/info", null, 200).get("totalLogRecords").asLong();
        JsonNode deleted = call("DELETE", "/devmgr/v2/audit-log?retentionCount=1", null, 200);
        assertTrue(deleted.get("totalDeletedRecords").asLong() > 0, deleted.toString());
        long left = call("GET", "/devmgr/v2/audit-log/info", null, 200).get("totalLogRecords").asLong();
        // The total must drop after the delete; the before and after counts are in the message.
        assertTrue(left < before, before + " records, " + left + " left");
    }
}
