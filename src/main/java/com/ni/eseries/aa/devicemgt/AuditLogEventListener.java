/*
 * Receives audit log login events as JSON and turns each into an audit log record for the audit
 * log service. Events come from two sources: a file in the working directory holding one JSON
 * event per line, or connections on a loopback socket. As a Guava execution-thread service,
 * startUp binds the server socket and run accepts one connection at a time, reading each stream as
 * a single event and passing parsing and logging to the database pool. triggerShutdown closes the
 * socket so that a blocked accept fails and the loop ends.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.events.AuditLogLoginEvent;
import com.ni.eseries.aa.devicemgt.model.events.AuditLogLoginEvent.LoginEventType;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogEventListener extends AbstractExecutionThreadService {

    public static final int AUDIT_LOG_SSH_PORT = 9020;

    private static final Logger LOG = LoggerFactory.getLogger(AuditLogEventListener.class);

    /**
     * IPv6 loopback address. Binding to it means only connections from the same host reach the
     * listener.
     */
    private static final String LOCAL_ADDR = "0:0:0:0:0:0:0:1";
    private static final String THREAD_NAME = "AuditLogSshListener";

    /**
     * Returned by executor(), so run executes on a single thread built by the named thread factory
     * rather than on Guava's default thread.
     */
    private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors
            .newSingleThreadExecutor(new NamedThreadFactory(THREAD_NAME)));

    /**
     * Null until startUp binds it, and set back to null by triggerShutdown.
     */
    private ServerSocket serverSocket;

    private static final String AUDIT_LOG_MESSAGES_FILE = "audit_log_messages.txt";

    /**
     * Process the audit log message file if present, logging each line as a record and
     * deleting the file afterwards.
     */
    public void processAuditLogMessageFile() {
        String workingDir = InitServlet.getWorkingDirectory();
        // The file is looked for directly under the servlet's working directory.
        String auditLogFilename = workingDir + File.separator + AUDIT_LOG_MESSAGES_FILE;

        LOG.info("Processing audit log message file {}", auditLogFilename);

        File auditLogFile = new File(auditLogFilename);

        try (FileInputStream is = new FileInputStream(auditLogFile);
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(isr)) {

            String line;
            // Each line is parsed on its own, so every line must hold one complete JSON event.
            while ((line = br.readLine()) != null) {
                LOG.info("Logging message to audit log, {}", line);
                try {
                    AuditLogRecord record = generateLogRecord(line);
                    logRecord(record);
                } catch (IOException e) {
                    LOG.warn("Skipping audit log message that could not be parsed, {}", line, e);
                }
            }
        } catch (IOException e) {
            // A missing file is the expected case when no messages are queued, so it is logged at
            // info rather than warn.
            if (e instanceof FileNotFoundException) {
                LOG.info("Audit log file not present");
            } else {
                LOG.warn("Exception processing audit log message file, deleting file", e);
            }
        }

        // Runs after a full read, a missing file or any IOException. A line that fails to parse
        // is logged and skipped, and the lines after it are still processed.
        auditLogFile.delete();
    }

    @Override
    protected void startUp() throws Exception {
        LOG.info("Starting audit log event listener, {}:{}", LOCAL_ADDR, AUDIT_LOG_SSH_PORT);
        // A backlog of 0 makes ServerSocket use its implementation default queue length.
        serverSocket = new ServerSocket(AUDIT_LOG_SSH_PORT, 0, getLocalAddress());
    }

    @Override
    protected void run() throws Exception {
        // The loop also stops when waitForConnection returns absent, which happens once the socket
        // is closed.
        while (isRunning()) {
            Optional<Socket> optionalSocket = waitForConnection();
            if (!optionalSocket.isPresent()) {
                break;
            }

            Socket socket = optionalSocket.get();
            try {
                InputStream inputStream = socket.getInputStream();
                // Reads until the client closes its side of the connection, so the whole stream is
                // treated as one JSON event.
                String result = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

                // Parsing and logging run on the database pool, not on this thread. Bad JSON
                // therefore does not reach the catch below, and the socket is closed without
                // waiting for the task.
                Callable<Void> asyncTask = () -> {
                    logRecord(generateLogRecord(result));
                    return null;
                };

                DatabaseExecutor.getPool().submit(asyncTask);
            } catch (Exception e) {
                LOG.warn("Error processing SSH event", e);
            } finally {
                // Runs for every accepted connection, whether or not the read or submit failed.
                closeConnection(socket);
            }
        }
    }

    @Override
    protected Executor executor() {
        return executor;
    }

    @Override
    protected void triggerShutdown() {
        LOG.debug("Trigger shutdown, closing server socket");
        try {
            // Closing the socket makes a blocked accept in waitForConnection throw
            // SocketException, which returns absent and ends run.
            serverSocket.close();
        } catch (IOException e) {
            LOG.warn("Error closing server socket", e);
        }

        LOG.debug("Closed audit log server socket");
        serverSocket = null;
    }

    /**
     * A SocketException, including the one raised when triggerShutdown closes the socket, ends
     * waiting. Any other IOException is logged and accept is retried while the socket stays open.
     */
    private synchronized Optional<Socket> waitForConnection() {
        Socket socket = null;
        while (!serverSocket.isClosed()) {
            try {
                LOG.debug("Waiting for connection");
                socket = serverSocket.accept();
                if (socket == null) {
                    break;
                }
                LOG.debug("Connection received");
                return Optional.of(socket);
            } catch (SocketException e) {
                LOG.warn("Server socket closed");
                return Optional.absent();
            } catch (IOException e) {
                LOG.warn("Error waiting for connection", e);
            }
        }

        LOG.debug("Server socket connection already closed");
        return Optional.absent();
    }

    private void closeConnection(Socket socket) {
        LOG.debug("Closing connection");
        try {
            socket.close();
        } catch (IOException e) {
            LOG.debug("Error closing connection", e);
        }
    }

    private InetAddress getLocalAddress() throws UnknownHostException {
        // The constant is an IP literal, so getByName parses it without a name lookup.
        return InetAddress.getByName(LOCAL_ADDR);
    }

    private AuditLogRecord generateLogRecord(String result) throws IOException {
        LOG.debug("Generating login event record");

        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        AuditLogLoginEvent event = mapper.readValue(result, AuditLogLoginEvent.class);
        String clientIp = event.getIp();
        // A missing user becomes an empty string, so the record never gets a null user id.
        String userId = event.getUser() == null ? "" : event.getUser();
        String agent;
        // The agent is chosen from the event type. For example, firmware_download_start maps to
        // Download Manager, ntp_time_change maps to NTP Server, and any other type, including a
        // null type, falls through to Support.
        if (event.getType() == LoginEventType.signature_validation_failure
                || event.getType() == LoginEventType.activation_complete
                || event.getType() == LoginEventType.firmware_download_start) {
            agent = "Download Manager";
        } else if (event.getType() == LoginEventType.ntp_time_change) {
            agent = "NTP Server";
        } else {
            agent = "Support";
        }

        // The pid, duration and optional text are copied from the event as they are.
        AuditLogRecord record = new AuditLogRecord.AuditLogRecordBuilder(clientIp, userId, agent)
                .sshEventType(event.getType()).sshSessionPid(event.getPid())
                .sshSessionDuration(event.getDuration()).optionalText(event.getOptionalText())
                .build();
        return record;
    }

    private void logRecord(AuditLogRecord record) {
        // Records from both the file and the socket path reach the service through this one call.
        AuditLogServiceFactory.getService().logRecord(record);
    }

    @VisibleForTesting
    ServerSocket getServerSocket() {
        return serverSocket;
    }
}
