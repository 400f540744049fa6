/*
 * Sends one payload stream to a download manager using two sockets. A command socket from
 * DownloadManagerUtilities carries the initiate and Completed messages, and a data socket, opened
 * to the port returned by the initiate reply, carries a header frame followed by the raw bytes.
 * The calls must run in this order: hello, initiate, data header, payload, Completed. A
 * DownloadEventHandler built in the constructor passes events to handleEvent, which records an
 * abort in the shared aborted, abortedException and abortMessage fields. streamContent checks
 * those fields after each read, after each write and after Completed, and cleanup stops the
 * handler.
 */
package com.ni.eseries.aa.dom0com;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.dom0com.messages.Completed;
import com.ni.eseries.aa.dom0com.messages.ContainerDataTransferHeader;
import com.ni.eseries.aa.dom0com.messages.DataTransferHeader;
import com.ni.eseries.aa.dom0com.messages.EventMessage;
import com.ni.eseries.aa.dom0com.messages.GenericStatus;
import com.ni.eseries.aa.dom0com.messages.HelloResponse;
import com.ni.eseries.aa.dom0com.messages.InitiateContainerDownload;
import com.ni.eseries.aa.dom0com.messages.InitiateDownload;
import com.ni.eseries.aa.dom0com.messages.InitiateDownloadResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams container files to the download manager.
 * Different types (dlp, cba tgz, cba env) are handled the same, so calling the enum Container file type.
 */
public class ContainerFileStreamer implements DownloadEventListener {

    /**
     * Maps each accepted file type to the payload type written into the data transfer header, so
     * every type takes the same streaming path and differs only in that header field.
     */
    public enum ContainerFileType {
        dlp(DataTransferHeader.PayloadEnum.veos_dlp), // Not actually a container file type
        tgz(DataTransferHeader.PayloadEnum.cba_tgz),
        env(DataTransferHeader.PayloadEnum.cba_env);

        private final DataTransferHeader.PayloadEnum payloadType;

        ContainerFileType(DataTransferHeader.PayloadEnum payloadType) {
            this.payloadType = payloadType;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ContainerFileStreamer.class);
    /**
     * Upper bound on the bytes moved per read/write pass: a 20000-byte file is sent as 8192 + 8192
     * + 3616.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Stays null if the constructor could not create the handler; cleanup checks for that.
     */
    private DownloadEventHandler handler;

    /*
    These are set inside the handleEvent if the downloadmgr indicates there is an issue
    and are checked inside the streamContainerFile method
     */
    private boolean aborted = false;
    /**
     * Only given a default by a plain abort when it is still null, so a specific type set earlier
     * by a status indicator is kept.
     */
    private ExceptionTypes abortedException;
    private String abortMessage;

    public ContainerFileStreamer() {
        try {
            // On IOException the handler stays null: streaming still runs, but handleEvent is
            // never called, so no abort can be raised during the transfer.
            this.handler = new DownloadEventHandler("link-this", this);
        } catch (IOException ex) {
            LOG.warn("Exception creating downloadEventHandler.", ex);
        }
    }

    public void streamContainerFile(int id, InputStream fileStream, ContainerFileType type) throws SanModelException {
        // Passes only the enum's payload type on to streamContent.
        streamContent(id, fileStream, type.payloadType);
    }

    private void streamContent(int id, InputStream fileStream, DataTransferHeader.PayloadEnum payload) throws SanModelException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            HelloResponse helloResponse = DownloadManagerUtilities.sendHello();
            LOG.debug("helloResponse status: {}", helloResponse.status);

            // A failed hello stops the call before any socket is opened.
            if (helloResponse.status != HelloResponse.StatusEnum.success) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
            }
            // The command socket stays open for the whole transfer because the Completed message
            // is sent on it after the data loop; try-with-resources closes it at the end.
            try (Socket commandSocket = DownloadManagerUtilities.getCommandSocket()) {
                InitiateDownload startDownload = new InitiateContainerDownload();
                InitiateDownloadResponse startDownloadResponse = DownloadManagerUtilities.sendReceiveMessage(commandSocket,
                        startDownload, InitiateDownloadResponse.class);
                LOG.debug("startDownloadResponse status: {}", startDownloadResponse.status);
                if (startDownloadResponse.status != InitiateDownloadResponse.StatusEnum.success) {
                    LOG.warn("Start download message did not return success status " + "status: {}",
                            startDownloadResponse.status);
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, null);
                }
                LOG.debug("Opening data stream socket on port {}", startDownloadResponse.dataPort);
                // The data port comes from the initiate reply. This socket is still open when
                // Completed is sent on the command socket.
                try (Socket streamSocket = new Socket("link-this",
                        startDownloadResponse.dataPort.intValue())) {
                    DataTransferHeader dataTransferHeader = new ContainerDataTransferHeader();
                    dataTransferHeader.payloadType = payload;
                    dataTransferHeader.staged = "true";
                    dataTransferHeader.forwardToAlt = "false";
                    dataTransferHeader.source = "REST-API";
                    OutputStream outputStream = streamSocket.getOutputStream();
                    // A null response class makes this write the header frame without waiting for
                    // a reply, so the raw payload bytes can follow right away on the same stream.
                    DownloadManagerUtilities.sendReceiveMessage(streamSocket, dataTransferHeader, null);
                    long streamStart = System.currentTimeMillis();
                    // Starts at 1 so the loop body runs at least once. The loop ends when read
                    // returns -1 at end of stream, or 0.
                    int n = 1;
                    int totalBytes = 0;
                    while (n > 0) { // abort is checked after each read and write
                        LOG.trace("Starting {} read from client (total bytes read: {})", payload, totalBytes);
                        long start = System.currentTimeMillis();
                        n = fileStream.read(buffer);
                        long end = System.currentTimeMillis();
                        LOG.trace("Read {} {} bytes in {} millis from client", n, payload, end - start);
                        if (n > 0) {
                            totalBytes += n;
                        }
                        // Checked even after the final read that returns -1, so an abort recorded
                        // while waiting on the client stream still fails the call before Completed
                        // is sent.
                        if (aborted) {
                            LOG.warn("Container streaming aborted, {} bytes read", totalBytes);
                            // Uses the type and text recorded by handleEvent, for example
                            // containerRequired from a "container-required" status.
                            throw SanModelException.mkAndThrowDevlibException(abortedException, null, abortMessage);
                        }
                        if (n > 0) {
                            LOG.trace("Starting {} write of {} bytes to downloadmgr", payload, n);
                            // Reuses the read's end time as the write's start time, so no extra
                            // clock call is made.
                            start = end;
                            outputStream.write(buffer, 0, n);
                            end = System.currentTimeMillis();
                            LOG.trace("Wrote {} {} bytes in {} millis to downloadmgr", n, payload, end - start);
                            if (aborted) {
                                LOG.warn("Container streaming aborted, {} bytes written", totalBytes);
                                throw SanModelException.mkAndThrowDevlibException(abortedException, null, abortMessage);
                            }
                        }
                    }
                    LOG.info("Completed: Streaming {} bytes of {} data in {} millis",
                            totalBytes, payload, System.currentTimeMillis() - streamStart);

                    Completed complete = new Completed();
                    GenericStatus completeStatus = DownloadManagerUtilities.sendReceiveMessage(commandSocket, complete,
                            GenericStatus.class);
                    // The reply status is compared as a string. Any value other than "success"
                    // becomes a containerDownloadAbort whose message includes the returned status.
                    if (!completeStatus.status.equals("success")) {
                        LOG.warn("The complete message returned non-ok status: {}", completeStatus.status);
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.containerDownloadAbort, null,
                                "Complete Response error " + completeStatus.status);
                    }
                    // A last check for an abort event that arrived during the Completed exchange,
                    // so a late abort still fails the call even when the reply said success.
                    if (aborted) {
                        throw SanModelException.mkAndThrowDevlibException(abortedException, null, abortMessage);
                    }
                }

            }
        } catch (IOException ex) {
            LOG.warn("Caught exception streaming container file");
            // Socket and stream I/O failures in any phase are reported as unexpectedError, with
            // the IOException as the cause.
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, ex);
        }
    }

    @Override
    public void handleEvent(EventMessage message) {
        // Boolean.parseBoolean gives false for null or for anything other than "true" in any case,
        // so a missing abort field does not abort.
        if (Boolean.parseBoolean(message.abort)) {
            aborted = true;
            abortMessage = message.message;
            if (abortedException == null) {
                abortedException = ExceptionTypes.containerDownloadAbort;
            }
            LOG.info("Download abort detected due to {}", message.message);
        }
        // Status indicators are handled after the abort flag. If one message has abort "true" and
        // "feature-disabled", the result is containersNotSupported with that message's text.
        if (message.statusIndicator != null) {
            switch (message.statusIndicator) {
                case "feature-disabled":
                    aborted = true;
                    abortedException = ExceptionTypes.containersNotSupported;
                    break;
                case "container-required":
                    aborted = true;
                    abortedException = ExceptionTypes.containerRequired;
                    break;
                case "format-unsupported":
                    aborted = true;
                    abortedException = ExceptionTypes.containerUnsupportedFormat;
                    break;
                // Other indicators are only logged and leave the abort state unchanged.
                default:
                    LOG.info("Ignoring container status {}", message.statusIndicator);
            }
        }
    }

    /**
     * Nulling the handler after stop makes repeated cleanup calls do nothing.
     */
    public void cleanup() {
        if (handler != null) {
            handler.stop();
            handler = null;
        }
    }

}
