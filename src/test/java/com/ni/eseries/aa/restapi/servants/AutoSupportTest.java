/*
 * Checks the AutoSupport endpoints of a running server obtained from Webapp.get(). One test saves
 * settings with authentication through /asup and reads them back. The other runs a whole
 * collect-and-dispatch job and catches the resulting mail. receiveOneMail is a minimal one-message
 * SMTP listener, also used by DeviceAsupTest; it must be started on an already bound socket before
 * the server is asked to send, because it waits in accept on a pool thread. The dispatch test then
 * downloads the resulting 7z bundle and looks inside it for the web server log.
 */
package com.ni.eseries.aa.restapi.servants;

import static com.ni.eseries.aa.Webapp.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.Webapp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** AutoSupport settings, and a bundle collected and mailed to the mail server the settings name. */
class AutoSupportTest {

    /** One mail taken on 127.0.0.1:25, the port the mail invoker uses: the message as the server received it. */
    static CompletableFuture<String> receiveOneMail(ServerSocket server) {
        // Runs on the common pool so the test thread can trigger the send while accept blocks; any
        // I/O failure reaches the caller from get() as an ExecutionException whose cause is the
        // IllegalStateException.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                 PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
                StringBuilder message = new StringBuilder();
                // SMTP clients wait for the 220 greeting before sending anything, so it is flushed
                // before the first read.
                out.print("220 test\r\n");
                out.flush();
                // Every command other than DATA, such as HELO, MAIL FROM or RCPT TO, just gets
                // 250; QUIT or the client closing the connection ends the loop.
                for (String line = in.readLine(); line != null && !line.equals("QUIT"); line = in.readLine()) {
                    if (line.equals("DATA")) {
                        out.print("354 go on\r\n");
                        out.flush();
                        // Message lines are collected up to the lone dot that ends SMTP data, and
                        // the 250 below then acknowledges the whole message; lines lose their CR
                        // and are joined with newlines.
                        for (line = in.readLine(); !line.equals("."); line = in.readLine()) {
                            message.append(line).append('\n');
                        }
                    }
                    out.print("250 ok\r\n");
                    out.flush();
                }
                // Not flushed here; closing the writer at the end of the try block sends it.
                out.print("221 bye\r\n");
                return message.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void settingsSavedWithAuthenticationReadBackWithIt() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        ok(app.call("POST", "/devmgr/v2/asup", "{\"enable\":false,\"scheduleTypeReq\":0,\"authRequired\":true,"
                + "\"authUserName\":\"asup-user\",\"authPassword\":\"secret\",\"deliveryType\":3,"
                + "\"mailServer\":\"127.0.0.1\",\"httpDeliveryType\":1}"));
        JsonNode saved = ok(app.call("GET", "/devmgr/v2/asup", null));
        assertTrue(saved.get("authRequired").asBoolean(), saved.toString());
        assertEquals("asup-user", saved.get("authUserName").asText(), saved.toString());
        // a stored password is shown masked
        assertEquals("******", saved.get("authPassword").asText(), saved.toString());
    }

    @Test
    void aCollectedBundleIsMailedToTheConfiguredServer() throws Exception {
        Webapp app = Webapp.get();
        app.login();
        ServerSocket mailServer;
        try {
            // Bound on loopback only, with a backlog of one; when the port is in use or may not be
            // bound, the test is skipped rather than failed.
            mailServer = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            Assumptions.abort("port 25, which the mail invoker sends to, can't be taken here: " + e.getMessage());
            return;
        }
        // The listener is started before the configuration and the job, so the dispatch finds the
        // port already open.
        CompletableFuture<String> mail = receiveOneMail(mailServer);
        ok(app.call("POST", "/devmgr/v2/auto-support/configuration", "{\"autoSupportEnabled\":true,\"scheduleType\":\"weekly\","
                + "\"deliveryType\":\"smtp\",\"smtpConfiguration\":{\"mailServer\":\"127.0.0.1\","
                + "\"mailSenderAddress\":\"proxy@example.com\",\"mailReplyAddress\":\"proxy@example.com\"}}"));
        String job = ok(app.call("POST", "/devmgr/v2/auto-support", "{\"operationType\":\"collectAndDispatch\","
                + "\"dispatchType\":\"manual\"}")).get("jobId").asText();
        JsonNode status = ok(app.call("GET", "/devmgr/v2/auto-support/jobs/" + job, null));
        // Polls every 500 ms for at most 60 seconds while the job is notStarted or inProgress; the
        // deadline is checked before each new request, so a stuck job fails with its last status
        // as the message.
        for (long end = System.currentTimeMillis() + 60_000; status.get("status").asText().matches("notStarted|inProgress");
                Thread.sleep(500)) {
            assertTrue(System.currentTimeMillis() < end, status.toString());
            status = ok(app.call("GET", "/devmgr/v2/auto-support/jobs/" + job, null));
        }
        assertEquals("completed", status.get("status").asText(), status.toString());
        assertEquals("ok", status.get("dispatchStatus").asText(), status.toString());
        assertTrue(status.at("/bundleFile/fileSize").asLong() > 0, status.toString());
        // Closing the listener before get() means that if no connection was ever accepted, accept
        // fails and get() throws instead of waiting forever; a connection already accepted is
        // unaffected.
        mailServer.close();
        assertTrue(mail.get().contains(" Notification from "), mail.get());
        // the bundle read back: its web server log (the data directory's logs/trace.log) has the configuration call above
        byte[] bundle = app.download(URI.create(status.at("/bundleFile/fileURL").asText()).getPath()).body();
        String webServerLog = "";
        // The archive is read from memory and entries are matched by their exact name; if none
        // matches, the log stays empty and the assertion below fails with an empty message.
        try (SevenZFile archive = SevenZFile.builder().setByteArray(bundle).get()) {
            for (SevenZArchiveEntry entry : archive.getEntries()) {
                if (entry.getName().equals("trace.log")) {
                    webServerLog = new String(archive.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(webServerLog.contains("/devmgr/v2/auto-support/configuration"), webServerLog);
    }
}
