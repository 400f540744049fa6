/*
 * Runs batch jobs against the webapp's batch endpoint and checks what each step did. Each test
 * gets the shared Webapp, registers storage systems, posts a job and reads its status. The two
 * tests that expect a job to run poll with await until batchState is no longer RUNNING, asking for
 * each step's result data. One test expects both steps to reach the webapp's own HTTPS server on
 * 8443. Another routes the step through a socket relay on an address the server certificate does
 * not name, and the last expects a path outside the allowed set to be refused up front.
 */
package com.ni.eseries.aa.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.Webapp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class BatchJobTest {
    private final ObjectMapper json = new ObjectMapper();

    @Test
    void aBatchOfTwoStepsCallsEachSystemsWebServerAndReadsBackStepByStep() throws Exception {
        Webapp app = Webapp.get();
        // The steps call the array's web server (this webapp on 8443), trusted as a user trusts one.
        app.trustOwnCertificate("batch-test");
        // A job has one step per storage system: here the stand-in array, added under two of its addresses,
        // the second as system 1, the id that a step's {system-id} takes on the system's own web server.
        app.call("DELETE", "/devmgr/v2/storage-systems/1", null); // a system 1 another test added
        // addSystem returns the new system's resource path, and id keeps its last segment, which
        // is the system id the job's systemIds list needs.
        String first = id(app.addSystem("127.0.0.1"));
        app.call("POST", "/devmgr/v2/storage-systems", "{\"id\":\"1\",\"controllerAddresses\":[\"localhost\"]}");
        String second = id(app.addSystem("localhost"));
        assertEquals("1", second);

        HttpResponse<String> started = app.call("POST", "/devmgr/v2/batch", "{\"batchName\":\"health\",\"jobDescription\":"
                + "[{\"httpVerb\":\"POST\",\"apiURL\":\"/devmgr/v2/storage-systems/{system-id}/health-check\",\"numberRetries\":0,"
                + "\"timeoutSeconds\":60,\"systemIds\":[\"" + first + "\",\"" + second + "\"]}]}");
        assertEquals(202, started.statusCode(), started.body());
        // returnJobResultData=true makes each step carry its stepResult, which the loop below
        // reads.
        JsonNode status = await(app, "/devmgr/v2/batch/" + json.readTree(started.body()).get("requestId").asText()
                + "?returnJobResultData=true", batch -> !batch.get("batchState").asText().equals("RUNNING"));
        assertEquals("COMPLETE", status.get("batchState").asText(), status.toString());
        assertEquals(2, status.get("numberJobSteps").asInt(), status.toString());
        Set<String> systems = new HashSet<>();
        // One step description with two systemIds expands to two step statuses, one per system.
        for (JsonNode step : status.get("jobStepStatus")) {
            systems.add(step.get("systemId").asText());
            assertEquals("SUCCESS", step.get("resultStatus").asText(), step.toString());
            assertEquals("https://127.0.0.1:8443/devmgr/v2/storage-systems/1/health-check", step.get("executionUrl").asText(), step.toString());
            JsonNode result = step.get("stepResult");
            assertEquals(200, result.get("httpStatusCode").asInt(), step.toString());
            // the webapp's own health check of its system 1
            assertEquals("1", json.readTree(result.get("httpReturnBody").asText()).get("storageDeviceId").asText(), step.toString());
        }
        // Collecting the ids into a set proves that each system got a step, not one system twice.
        assertEquals(Set.of(first, second), systems);
    }

    @Test
    void aStepToAWebServerWhoseCertificateNamesAnotherAddressIsRefused() throws Exception {
        Webapp app = Webapp.get();
        app.trustOwnCertificate("batch-test");
        String system = id(app.addSystem("127.0.0.2"));
        // The second array's web server at 127.0.0.2:8443 is this webapp, as when Jetty listens on every address;
        // its certificate names localhost and 127.0.0.1 only.
        try (ServerSocket relay = new ServerSocket(8443, 50, InetAddress.getByName("127.0.0.2"))) {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket in = relay.accept();
                        Socket out = new Socket("127.0.0.1", 8443);
                        new Thread(() -> copy(in, out)).start();
                        new Thread(() -> copy(out, in)).start();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // As a daemon, the accept thread cannot keep the JVM running if the relay is never
            // closed.
            accept.setDaemon(true);
            accept.start();
            HttpResponse<String> started = app.call("POST", "/devmgr/v2/batch", "{\"batchName\":\"health\",\"jobDescription\":"
                    + "[{\"httpVerb\":\"POST\",\"apiURL\":\"/devmgr/v2/storage-systems/{system-id}/health-check\",\"numberRetries\":0,"
                    + "\"timeoutSeconds\":60,\"systemIds\":[\"" + system + "\"]}]}");
            assertEquals(202, started.statusCode(), started.body());
            JsonNode status = await(app, "/devmgr/v2/batch/" + json.readTree(started.body()).get("requestId").asText()
                    + "?returnJobResultData=true", batch -> !batch.get("batchState").asText().equals("RUNNING"));
            JsonNode step = status.get("jobStepStatus").get(0);
            assertEquals("https://127.0.0.2:8443/devmgr/v2/storage-systems/1/health-check", step.get("executionUrl").asText(), step.toString());
            assertEquals("CONNECTFAILED", step.get("resultStatus").asText(), step.toString());
        }
    }

    /**
     * Copies bytes until end of stream, then closes both sockets through the resource list.
     * Closing them also makes the copy thread for the other direction fail its read and stop.
     */
    private static void copy(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // either side closed
        }
    }

    @Test
    void aBatchToAPathOffTheWhiteListIsRefused() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        String system = id(app.addSystem("127.0.0.1"));
        HttpResponse<String> refused = app.call("POST", "/devmgr/v2/batch", "{\"batchName\":\"users\","
                + "\"jobDescription\":[{\"httpVerb\":\"GET\",\"apiURL\":\"/devmgr/v2/local-users\",\"numberRetries\":0,"
                + "\"timeoutSeconds\":30,\"systemIds\":[\"" + system + "\"]}]}");
        // /devmgr/v2/local-users is not an allowed step path, so the job is refused with 422 and
        // retcode batchBadUrl before it runs.
        assertEquals(422, refused.statusCode(), refused.body());
        assertEquals("batchBadUrl", json.readTree(refused.body()).get("retcode").asText());
    }

    /**
     * Keeps the text after the last '/', for example "/devmgr/v2/storage-systems/7" gives "7".
     * With no '/', lastIndexOf returns -1 and the whole string is kept.
     */
    private static String id(String system) {
        return system.substring(system.lastIndexOf('/') + 1);
    }

    /**
     * Reads the path once before checking done, so a job that has already finished returns without
     * sleeping. After that it polls every 200 ms for up to 60 s and fails with the path and the
     * last body.
     */
    private JsonNode await(Webapp app, String path, Predicate<JsonNode> done) throws Exception {
        JsonNode body = json.readTree(app.call("GET", path, null).body());
        for (long end = System.currentTimeMillis() + 60_000; !done.test(body); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, path + " " + body);
            body = json.readTree(app.call("GET", path, null).body());
        }
        return body;
    }
}
