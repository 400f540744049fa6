/*
 * Streams a firmware DLP image, optionally followed by an NVSRAM image, to a download manager on
 * the host in `server`, command port 53162. streamBits runs the hello and InitiateDownload
 * exchange on a command socket, declaring both stream sizes. It then opens a data socket on the
 * returned port and writes a header frame, the preamble, the header bytes, the rest of the DLP and
 * the NVSRAM. Finally it sends Completed on the command socket with a ten-minute read timeout.
 * Every message uses sendReceiveMessage's length-prefixed JSON framing. A DownloadEventHandler
 * feeds handleEvent, whose abort flag, event text and error message are checked by the copy loops
 * and after Completed.
 */
package com.ni.eseries.aa.dom0com;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.resources.FirmwareUpgradeMessageType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.dom0com.messages.Completed;
import com.ni.eseries.aa.dom0com.messages.DataTransferHeader;
import com.ni.eseries.aa.dom0com.messages.EventMessage;
import com.ni.eseries.aa.dom0com.messages.GenericStatus;
import com.ni.eseries.aa.dom0com.messages.HelloMsg;
import com.ni.eseries.aa.dom0com.messages.HelloResponse;
import com.ni.eseries.aa.dom0com.messages.InitiateDownload;
import com.ni.eseries.aa.dom0com.messages.InitiateDownloadResponse;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DlpFileStreamer implements DownloadEventListener {

    /**
     * Used both to encode outgoing JSON frames and to decode replies, so both sides of a frame use
     * UTF-8.
     */
    private static Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Serializes outgoing message objects and deserializes replies in sendReceiveMessage.
     */
    final ObjectMapper mapper;
    private static final Logger log = LoggerFactory.getLogger(DlpFileStreamer.class);
    // Timeout in ms while waiting for the complete response.
    private static final int statusMsgTimeOut = 600000;
    // buffer is read from the dlp and nvsram files and then written to the stream.
    private static final int DLP_BUFFERSIZE = 8192;
    // Command port of the download manager.
    private static final int DOWNLOADMGR_PORT = 53162;
    /**
     * Rebuilt from scratch on each event. Its latest text is what the abort exceptions in
     * streamBits report.
     */
    public StringBuilder eventMessaage = new StringBuilder();
    /**
     * Set by handleEvent for an abort event or a failure status. Nothing in this class resets it,
     * so after one abort each later check on this instance still sees true.
     */
    public boolean isDownloadAbort = false;
    /**
     * Filled only by an abort event that carries message text. A non-empty value is reported after
     * the Completed reply.
     */
    public String downloadErrorMessage = "";
    private LoggerWithContext cfwLogger;
    private LoggerWithContext cfwTimeStamp;
    /**
     * Keeps the context generated in the constructor so handleEvent can set it back on cfwLogger
     * before logging.
     */
    private String downloadLogContext;

    private DownloadEventHandler handler;
    /**
     * Host used for the command socket, the data socket and the event handler.
     */
    String server;

    public DlpFileStreamer() {
        // Defaults to the dlm.server system property, or "localhost" when that property is unset.
        this(System.getProperty("dlm.server", "localhost"));
    }

    public DlpFileStreamer(String server) {
        this.server = server;
        mapper = ObjectMapperFactory.getObjectMapper();
        cfwLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwUpgradeLogger);
        cfwLogger.generateAndSetContext();
        // Read right after generation, so the saved value is this instance's own context.
        downloadLogContext = cfwLogger.getContext();
        cfwTimeStamp = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwUpgradeTimestamp);
        cfwTimeStamp.generateAndSetContext();
        try {
            // On IOException the handler stays null and handleEvent is never called, so the
            // transfer can only fail through reply statuses or I/O errors.
            this.handler = new DownloadEventHandler(server, this);
        } catch (IOException ex) {
            log.info("Exception creating downloadEventHandler.", ex);
        }
    }

    /**
     * Create a socket, perform the hello handshake, send the given message,
     * wait for a response and close the socket. Use this for one-time interactions
     * with the CFW Download Manager through a new socket.
     * @param msg message to send, or null to send nothing after the handshake
     * @param respCls the Java class to deserialize to. If null, there is no
     * response and this method does not block.
     * @return the deserialized response, or null
     * @throws Exception on socket or protocol errors
     */
    public <T> T sendOneTimeMessage(Object msg, Class<T> respCls) throws Exception {
        T ret = null;
        // A new socket per call. Try-with-resources closes it after the reply is read, or after
        // the send when respCls is null.
        try (Socket sock = new Socket(server, DOWNLOADMGR_PORT)) {
            // HELLO handshake
            HelloMsg inMsg = new HelloMsg("Hello", "1");
            // The hello reply is read before the command is sent, keeping the order the download
            // manager expects on a fresh connection.
            HelloResponse resp = sendReceiveMessage(sock, inMsg, HelloResponse.class);
            log.info("Status from Hello Response: {}.", resp.status);
            ret = sendReceiveMessage(sock, msg, respCls);
            log.info("Status from command Response: {}, respClass: {}.", ret,
                    respCls == null ? null : respCls.getName());
        }
        return ret;
    }

    /**
     * Marks the broad catch blocks below as intended for FindBugs.
     */
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "04/20/16:Intentional:devuser")
    public void streamBits(byte[] preamble, byte[] header, long dlpSize,
                           InputStream restOfTheData, InputStream nvsRamStream,
                           long nvsRamSize, Boolean stage) throws SanModelException {
        // One buffer is reused by both the DLP loop and the NVSRAM loop.
        byte[] buf = new byte[DLP_BUFFERSIZE];
        try {
            try (Socket sock = new Socket(server, DOWNLOADMGR_PORT)) {
                HelloMsg inMsg = new HelloMsg("Hello", "1");
                HelloResponse resp = sendReceiveMessage(sock, inMsg, HelloResponse.class);
                if (resp.status != HelloResponse.StatusEnum.success) {
                    log.info("Error: Hello Response returned an error! " + resp.status);
                    cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_HELLO_RESPONSE.name(), resp.status);
                    // Reports the failing status together with the version the download manager
                    // says it supports.
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, null,
                            "Hello Response error " + resp.status.toString() + ". Supported version: " + resp.version);
                } else {
                    log.info("INFO: Hello Response returned Success! " + resp.status);
                    cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_HELLO_RESPONSE.name(), resp.status);
                }
                InitiateDownload startDLMsg = new InitiateDownload();
                // The flag is sent as the text "true" or "false", both here and in the data header
                // and Completed message.
                startDLMsg.staged = stage.toString();
                startDLMsg.streams.cfw = (dlpSize);
                // Both stream sizes are declared before any data is sent.
                startDLMsg.streams.nvsram_dlp = nvsRamSize;
                InitiateDownloadResponse downloadResponse =
                        sendReceiveMessage(sock, startDLMsg, InitiateDownloadResponse.class);
                if (downloadResponse.status != InitiateDownloadResponse.StatusEnum.success) {
                    log.info("Error: InitiateDownload Response returned an error! " + downloadResponse.status);
                    cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_INITIATE_DOWNLOAD_RESPONSE.name(),
                            downloadResponse.status);
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, null,
                            "InitiateDownload Response: " + downloadResponse.status.toString());
                } else {
                    log.info("INFO: InitiateDownload Response returned Success! " + downloadResponse.status);
                    cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_INITIATE_DOWNLOAD_RESPONSE.name(),
                            downloadResponse.status);
                }
                try (Socket streamSocket = new Socket(server, downloadResponse.dataPort.intValue())) {
                    DataTransferHeader dtheader = new DataTransferHeader();
                    dtheader.name = "data-transfer-header";
                    // The bytes written below are the preamble, the header, the rest of the DLP
                    // and then the NVSRAM. This announces their expected total: dlpSize 1000 and
                    // nvsRamSize 200 give 1200.
                    dtheader.dataSize = dlpSize + nvsRamSize;
                    dtheader.payloadType = DataTransferHeader.PayloadEnum.veos_dlp;
                    dtheader.staged = stage.toString();
                    OutputStream out = streamSocket.getOutputStream();
                    // Written with no reply expected, so the raw bytes follow directly after this
                    // frame on the same stream.
                    sendReceiveMessage(streamSocket, dtheader, null);
                    out.write(preamble);
                    out.write(header);
                    // Reads once before the loop. The loop stops when read returns -1 or 0, so an
                    // empty stream writes nothing after the header.
                    int n = restOfTheData.read(buf);
                    while (n > 0) {
                        out.write(buf, 0, n);
                        n = restOfTheData.read(buf);
                        // Abort if the download manager signalled an error.
                        if (isDownloadAbort) {
                            log.info("Error streaming dlp: StatusMessage returned an error! " + eventMessaage);
                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort,
                                    null, eventMessaage.toString());
                        }
                    }
                    // A null NVSRAM stream gives n = 0, so this loop is skipped and only the DLP
                    // bytes are sent.
                    n = (nvsRamStream == null) ? 0 : nvsRamStream.read(buf);
                    while (n > 0) {
                        out.write(buf, 0, n);
                        n = nvsRamStream.read(buf);
                        if (isDownloadAbort) {
                            log.info("Error streaming nvsram: StatusMessage returned an error! " + eventMessaage);
                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort,
                                    null, eventMessaage.toString());
                        }
                    }
                }
                catch (Exception ex) {
                    log.info("Exception creating socket during the dlpStream processing", ex);
                    // propagateIfPossible rethrows unchecked exceptions and errors unchanged. Any
                    // other exception from the data phase is wrapped as firmwareDownloadAbort with
                    // it as the cause.
                    Throwables.propagateIfPossible(ex);
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, ex);
                }
                Completed complete = new Completed();
                complete.staged = stage.toString();
                int completeTimeout = statusMsgTimeOut;
                // The timeout goes on the command socket, where the Completed reply arrives. A
                // reply later than ten minutes raises a socket timeout, which the outer catch
                // reports as firmwareDownloadAbort.
                sock.setSoTimeout(completeTimeout);
                GenericStatus completeStatus = sendReceiveMessage(sock, complete, GenericStatus.class);
                // Reports text from an abort event recorded by handleEvent, checked only after the
                // Completed reply has been read.
                if (!downloadErrorMessage.isEmpty()) {
                    log.info("Error: " + downloadErrorMessage);
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, null,
                            downloadErrorMessage);
                }
                if (!completeStatus.status.equals("success")) {
                    log.info("Error: Complete Response returned an error! " + completeStatus.status);
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, null,
                            "Complete Response error " +  completeStatus.status.toString());
                }
                // The completion timestamp is logged only for a download that is not staged.
                if (!stage) {
                    cfwTimeStamp.log(Level.ALL, "", System.currentTimeMillis());
                }
                cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_COMPLETE_DOWNLOAD_RESPONSE.name(),
                        completeStatus.status);
            }
        }
        catch (SanModelException ex) {
            // Rethrows exceptions already raised above unchanged, so the generic catch below does
            // not wrap them a second time.
            throw ex;
        } catch (UnknownHostException uhe) {
            log.info("UnknowHostException may be due to resolution of dom0-this", uhe);
            // Name resolution of `server` failing, on either socket, is reported as unknownHost
            // instead of a download abort.
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.unknownHost,
                    new Exception("dom0-this not resolved"));
        }
        catch (Exception ex) {
            log.info("Exception during the dlpStream processing", ex);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.firmwareDownloadAbort, ex);
        }

    }

    /**
     * Sends the message as a length-prefixed JSON frame and, if respClass is not null,
     * reads a length-prefixed JSON reply and deserializes it into respClass.
     */
    public <M, R> R sendReceiveMessage(Socket sock, M msg, Class<R> respClass) throws IOException {
        // Frame format: a 4-byte big-endian length, then UTF-8 JSON. A 7-byte JSON body becomes 00
        // 00 00 07 followed by those 7 bytes, 11 bytes in all.
        R resp = null;
        // A null message sends nothing and reads nothing, which lets sendOneTimeMessage stop after
        // the handshake.
        if (msg == null)
        {
            return resp;
        }

        // The wrappers are not closed, so the socket stays open for the caller's next frame.
        DataInputStream is = new DataInputStream(sock.getInputStream());
        DataOutputStream os = new DataOutputStream(sock.getOutputStream());

        byte[] message = mapper.writeValueAsString(msg).getBytes(UTF8);

        ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
        buf.putInt(message.length);
        buf.put(message);
        buf.flip();

        // array() returns the whole backing buffer, exactly 4 + message.length bytes, so flip does
        // not change what is written.
        os.write(buf.array());
        os.flush();

        if (respClass == null) {
            return null;
        }

        // readInt reads big-endian, matching putInt above. readFully blocks until the whole body
        // has arrived, or throws if the stream ends first.
        int msgLen = is.readInt();
        byte[] respBytes = new byte[msgLen];
        is.readFully(respBytes);
        String respMsgString = new String(respBytes, UTF8);
        resp = mapper.readValue(respMsgString, respClass);
        return resp;
    }

    @Override
    public void handleEvent(EventMessage message) {
        // re-register the logger context of this download
        cfwLogger.setContext(downloadLogContext);
        // Cleared first, so the text holds only this event's message and status.
        eventMessaage.setLength(0);
        if (message.message != null)
        {
            eventMessaage.append(message.message.toString());
        }
        // Stop DLP download when receiving abort signal from downloadMgr
        if (message.name != null
                && (message.name.toString().equals("event"))) {
            // All event messages are logged
            cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_EVENT_MESSAGES.name(),
                    eventMessaage.toString());
            // The abort value is compared without regard to case. The early return means a status
            // indicator in the same message is not processed.
            if (message.abort != null && message.abort.toString().equalsIgnoreCase("true")) {
                if (message.message != null)
                {
                    downloadErrorMessage = message.message.toString();
                }
                isDownloadAbort = true;
                return;
            }
        }
        if (message.statusIndicator != null) {
            // With no message text, the stored text is just the indicator, for example
            // "stage-failed".
            if (eventMessaage.toString().isEmpty())
            {
                eventMessaage.append(message.statusIndicator);
            }
            else
            {
                eventMessaage.append(message.statusIndicator + ": " + eventMessaage.toString());
            }
            // Log the status message.
            cfwLogger.log(Level.ALL, FirmwareUpgradeMessageType.CFW_UPGRADE_STATUS_MESSAGES.name(),
                    eventMessaage.toString());
            // Audit the status event
            auditLogDownloadEvent(message);
            // The four failure indicators set the abort flag without filling downloadErrorMessage,
            // so the copy loops stop with the event text. Success indicators and unknown
            // indicators are only logged.
            switch (message.statusIndicator) {
                case "cancel-operation":
                case "invalidate-failed":
                case "activate-failed":
                case "stage-failed":
                    isDownloadAbort = true;
                    log.info("CFW_UPGRADE_STATUS_MESSAGES {}", eventMessaage.toString());
                    break;
                case "initiate":
                case "stage-success":
                case "activate-success":
                    log.info("CFW_UPGRADE_STATUS_MESSAGES {}", eventMessaage.toString());
                    break;
                default:
                    break;
            }
        }
    }

    public void cleanup() {
        if (handler != null) {
            // Nulling the handler after stop makes repeated cleanup calls do nothing.
            this.handler.stop();
            this.handler = null;
        }
    }

}
