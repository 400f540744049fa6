/*
 * Runs a controller firmware download over two sockets: a control socket on port 53162, and a data
 * socket on a port the controller returns. processChunk is called once per client chunk. The first
 * call sends hello and initiate-download, opens the data socket and writes a transfer header; each
 * call then writes the chunk's bytes to the data socket, and the last chunk sends a Completed
 * message. Control messages are JSON preceded by a 4-byte big-endian length, and readResponse
 * reads replies in the same framing. downloadStatus is shared with handleEvent, the listener
 * callback given to the DownloadEventHandler built in the constructor. Staged firmware is later
 * activated or invalidated over the same control socket.
 */
package com.ni.eseries.aa.symbolproxy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.model.events.FirmwareDownloadEvent;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.dom0com.DownloadEventHandler;
import com.ni.eseries.aa.dom0com.DownloadEventListener;
import com.ni.eseries.aa.dom0com.messages.AbortMsg;
import com.ni.eseries.aa.dom0com.messages.ActivateMessage;
import com.ni.eseries.aa.dom0com.messages.Completed;
import com.ni.eseries.aa.dom0com.messages.DataTransferHeader;
import com.ni.eseries.aa.dom0com.messages.EventMessage;
import com.ni.eseries.aa.dom0com.messages.HelloMsg;
import com.ni.eseries.aa.dom0com.messages.InitiateDownload;
import com.ni.eseries.aa.dom0com.messages.InitiateDownloadResponse;
import com.ni.eseries.aa.dom0com.messages.InvalidateMessage;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.model.FirmwareDownloadStatus;
import devmgr.api.symbol.FirmwareUpdateDescriptor;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.logging.Level;

import org.slf4j.Logger;

/**
 * Class to handle firmware download. The object maintains the dataport and requires 
 * an abort message to the old dataport when requesting a new one.
 */
public class ControllerFirmwareDownload implements DownloadEventListener {

    /**
     * GOOD_STATUS means keep sending. FAILED_STATUS comes from an error event, a bad port, an
     * exception or a failed complete reply. COMPLETE is set only after a successful last chunk.
     * DOWNLOAD_IN_PROGRESS comes from the initiate reply.
     */
    public enum DownloadStatus {
        GOOD_STATUS,
        FAILED_STATUS,
        COMPLETE,
        DOWNLOAD_IN_PROGRESS
    }

    /**
     * Serializes every outgoing control message and parses the initiate-download reply.
     */
    final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    private static Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Matched case-insensitively against the reason of an error initiate reply to detect another
	 * download already running.
	 */
	private static String DOWNLOAD_IN_PROGRESS_STRING = "Download already in progress";

    private Socket socket;
    /**
     * Opened in sendDataTransferHeader on the port from the initiate reply; processDataStream
     * writes raw firmware bytes straight to it.
     */
    private Socket dlmgrSocket;
	private int dlmgrPort = 0;
    private DataOutputStream dataStream;
    /**
     * Written by both processChunk and handleEvent; an error event sets FAILED_STATUS, and the
     * next processChunk call then sends abort.
     */
    private DownloadStatus downloadStatus = DownloadStatus.GOOD_STATUS;
    private boolean staged = false;
    private String ipAddress;
    final Logger log;
    /**
     * Only ever goes from true to false, in handleEvent.
     */
    private boolean fullRebootExpected = true;
    /**
     * Nonzero only when the descriptor passed to the constructor lists two files.
     */
    private int nvsramSize = 0;
    /**
     * Cleared before the handshake runs, so a handshake that throws is not repeated by the next
     * chunk.
     */
    private boolean isFirstChunk = true;
    /**
     * Running total of decoded bytes written to the data socket; logged at the last chunk.
     */
    private int bytesSent = 0;
    private LoggerWithContext cfwTimeStamp;
    private DownloadEventHandler handler;

    // Size of each firmware chunk sent by the client (32 KB).
    private static int CLIENT_CHUNK_SIZE = 32 * 1024;

    ControllerFirmwareDownload(String ip, FirmwareUpdateDescriptor desc, Logger log) throws IOException {
        this.log = log;
        ipAddress = ip;
        // With a 180000 ms timeout, a blocking read in readResponse waits up to three minutes,
        // then throws SocketTimeoutException.
        socket = new Socket(ipAddress, 53162);
        socket.setSoTimeout(180000);
        cfwTimeStamp = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwUpgradeTimestamp);

        if (desc != null) {
            log.info("FirmwareUpdateDescriptor totalSize " + desc.getTotalSize());
            log.info("FirmwareUpdateDescriptor sizeOfStream " + desc.getSizeOfStream());
            log.info("FirmwareUpdateDescriptor numberOfFiles " + desc.getNumberOfFiles());
            if (desc.getNumberOfFiles() == 2) {
                // Example: sizeOfStream 1,050,000 and totalSize 1,000,000 give nvsramSize 50,000,
                // so initiate-download reports cfw 1,000,000 and nvsram_dlp 50,000.
                nvsramSize = desc.getSizeOfStream() - desc.getTotalSize();
                log.info("Size of NVSRAM file " + nvsramSize);
            }
            staged = desc.isStagedDownload();
        }
        handler = new DownloadEventHandler(ipAddress, this);
    }

    /**
     * Each close has its own try, so a failure in one still lets the next run; the event handler
     * is stopped last.
     */
    public void cleanup() {
        log.info("Cleaning up firmware download object");
        try {
            if (dataStream != null)
                dataStream.close();
        } catch (Exception e) {
            log.info("Exception caught cleaning up ControllerFirmwareDownload object", e);
        }

        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            log.info("Exception caught cleaning up ControllerFirmwareDownload object", e);
        }

        if (handler != null)
        	handler.stop();
    }

    public DownloadStatus processChunk(FirmwareUpdateDescriptor desc) throws IOException {

        int totalSize = desc.getSizeOfStream();
        // Example: sizeOfStream 100,000 at offset 98,304 leaves 1,696, which is at most 32,768, so
        // this is the last chunk; at offset 65,536 it leaves 34,464, which is not. Exactly 32,768
        // remaining also counts as last.
        boolean isLastChunk = totalSize - desc.getOffset() <= CLIENT_CHUNK_SIZE;
        staged = desc.isStagedDownload();
        try {
            DataInputStream is = new DataInputStream(socket.getInputStream());
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());

            if (isFirstChunk) {
                isFirstChunk = false;
                sendHelloMessage(is, os);

                dlmgrPort = initiateDownloadMessage(is, os, totalSize, staged);
                // Returned as-is, without sending abort on this connection.
                if (downloadStatus == DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                    return downloadStatus;
                }

                // A port of 0 also comes from an initiate reply that parsed to null.
                if (dlmgrPort <= 0) {
                	log.info("No valid port for download " + dlmgrPort);
                	return DownloadStatus.FAILED_STATUS;
                }
                
                sendDataTransferHeader(dlmgrPort, desc.getSizeOfStream());
            }

            // Catches a failure set by handleEvent between calls; abort is sent and this chunk's
            // data is not written.
            if (downloadStatus == DownloadStatus.FAILED_STATUS) {
                abort();
                return downloadStatus;
            }

            // The chunk is written before the last-chunk handling, so the completion message
            // follows all data.
            processDataStream(desc.getFirmwareChunkImage());

            if (isLastChunk) {
            	log.info("Total bytes sent " + bytesSent);
            	// A reply without "success" overrides any status with FAILED_STATUS. After a
            	// successful reply, a FAILED_STATUS set by an event is still returned as failure.
            	if (!sendCompleteMessage(is, os, staged)) {
            		log.info("Complete status not successful");
            		downloadStatus =  DownloadStatus.FAILED_STATUS;
            	}
            	else {
            		if (downloadStatus == DownloadStatus.GOOD_STATUS) {
            			// Record the upgrade timestamp for non-staged downloads.
            			if (!staged) {
            				log.info("Updating cfwTimeStamp log");
            				cfwTimeStamp.generateAndSetContext();
            				cfwTimeStamp.log(Level.ALL, "", System.currentTimeMillis());
            			}

            			downloadStatus = DownloadStatus.COMPLETE;
            		}
            		// Ordinals: 0 good, 1 failed, 2 complete, 3 in progress.
            		log.info("Final download status " + downloadStatus.ordinal());
            	}

            	return downloadStatus;
            } else {
               // Intermediate chunks report GOOD_STATUS whatever the field holds; a failure set
               // during this call shows up on the next one.
               return DownloadStatus.GOOD_STATUS;
            }

        } catch (Exception e) {
        	// Any exception, including a read timeout, sends abort; abort logs its own errors and
        	// does not throw them.
        	log.info("Exception caught in ControllerFirmwareUpdate processChunk ", e);
            abort();
            return DownloadStatus.FAILED_STATUS;
        }
    }

    /**
     * Sends hello then invalidate on the control socket; ok only when the reply text contains
     * "success" anywhere.
     */
    public ReturnCode invalidateStagedFirmware() {
        InvalidateMessage invalidateMessage = new InvalidateMessage();

        try {
            DataInputStream is = new DataInputStream(socket.getInputStream());
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());

            sendHelloMessage(is, os);

            // Send the invalidate message
            byte[] message = mapper.writeValueAsString(invalidateMessage).getBytes(UTF8);
            ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
            buf.putInt(message.length);
            buf.put(message);
            buf.flip();
            os.write(buf.array());
            os.flush();

            // Get the response message
            String respMsgString = readResponse(is);
            log.info("Invalidate response message " + respMsgString);
			if (respMsgString.contains("success")) {
				return ReturnCode.ok;
			}
			else {
				return ReturnCode.error;
			}
        } catch (Exception e) {
			log.info("Exception caught in invalidateStageFirmware ", e);
	        return ReturnCode.error;
        }
    }

    /**
     * Sends hello then activate. The upgrade timestamp is logged only on a successful activation,
     * since processChunk skips it for staged downloads.
     */
    public ReturnCode activateStagedFirmware() {
        ActivateMessage activate = new ActivateMessage();

        try {
            DataInputStream is = new DataInputStream(socket.getInputStream());
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());

            sendHelloMessage(is, os);

            // Send the activate message
            byte[] message = mapper.writeValueAsString(activate).getBytes(UTF8);
            ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
            buf.putInt(message.length);
            buf.put(message);
            buf.flip();
            os.write(buf.array());
            os.flush();
            // Get the response message
            String respMsgString = readResponse(is);
           
            log.info("Activate staged response message " + respMsgString);
			if (respMsgString.contains("success")) {
				// Record the upgrade timestamp after successful activation.
				log.info("Updating cfwTimeStamp log");
				cfwTimeStamp.generateAndSetContext();
				cfwTimeStamp.log(Level.ALL, "", System.currentTimeMillis());
		        return ReturnCode.ok;
			}
			else {
		        return ReturnCode.error;
			}
        } catch (Exception e) {
			log.info("Exception caught in activateStagedFirmware ", e);
	        return ReturnCode.error;
        }
    }

    /**
     * The hello reply is logged but not checked, so a refusal here is not detected.
     */
    private void sendHelloMessage(DataInputStream is, DataOutputStream os) throws IOException {
        HelloMsg inMsg = new HelloMsg();

        // Send the hello message
        byte[] message = mapper.writeValueAsString(inMsg).getBytes(UTF8);
        ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
        buf.putInt(message.length);
        buf.put(message);
        buf.flip();
        os.write(buf.array());
        os.flush();

        // Get the response message
        String respMsgString = readResponse(is);
        log.info("Response message " + respMsgString);
    }

    /**
     * Reads a 4-byte big-endian length, then exactly that many bytes in reads of at most 32 KB. A
     * negative length throws IOException, a length of 0 returns an empty string, and the stream
     * ending early throws EOFException.
     */
    private String readResponse(DataInputStream is) throws IOException {
        int msgLen = is.readInt();
        if (msgLen < 0) {
            throw new IOException("Invalid message length " + msgLen);
        }
        // The buffers are capped at CLIENT_CHUNK_SIZE, so a large length value does not allocate
        // the whole size up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(msgLen, CLIENT_CHUNK_SIZE));
        byte[] chunk = new byte[Math.min(msgLen, CLIENT_CHUNK_SIZE)];
        int remaining = msgLen;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return new String(out.toByteArray(), UTF8);
    }

    /**
     * Returns dataPort from the reply, or 0 if the reply parses to null. Only an error status with
     * the in-progress reason changes downloadStatus; other errors leave the status alone and
     * return whatever port the reply holds.
     */
    private int initiateDownloadMessage(DataInputStream is, DataOutputStream os , int totalSize, Boolean staged) throws IOException {
        InitiateDownload initiateDownloadMessage = new InitiateDownload();
        initiateDownloadMessage.streams.cfw = totalSize - nvsramSize;
        initiateDownloadMessage.streams.nvsram_dlp = nvsramSize;
        // Staged flags travel as the strings "true" or "false".
        initiateDownloadMessage.staged = staged.toString();
        // Send the initiate download message
        byte[] message = mapper.writeValueAsString(initiateDownloadMessage).getBytes(UTF8);
        ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
        buf.putInt(message.length);
        buf.put(message);
        buf.flip();
        os.write(buf.array());
        os.flush();

        // Get the response message
        String respMsgString = readResponse(is);
        log.info("InitiateDownload response message " + respMsgString);

        InitiateDownloadResponse response = mapper.readValue(respMsgString,
                InitiateDownloadResponse.class);
        int dataPort = 0;
        if (response != null) {
            dataPort = response.dataPort;
            if (response.status != null && response.status == InitiateDownloadResponse.StatusEnum.error && response.reason != null) {
                if (response.reason.equalsIgnoreCase(DOWNLOAD_IN_PROGRESS_STRING)) {
                    this.downloadStatus = DownloadStatus.DOWNLOAD_IN_PROGRESS;
                }
            }

            log.info("Data port is " + response.dataPort);
        }
        return dataPort;
    }

    /**
     * Opens the data socket and writes the framed header to it before any chunk bytes; unlike the
     * control messages, this write is not flushed.
     */
    private void sendDataTransferHeader(int port, int sizeOfStream) throws IOException {
        dlmgrSocket = new Socket(ipAddress, port);
        dataStream = new DataOutputStream(dlmgrSocket.getOutputStream());

        // Uses the staged value from the most recent processChunk call.
        Boolean stage = staged;

        // Send the data transfer message
        DataTransferHeader dtheader = new DataTransferHeader();
        dtheader.dataSize = sizeOfStream;
        log.info("Data Transfer Header data size " + dtheader.dataSize);
        dtheader.payloadType = DataTransferHeader.PayloadEnum.veos_dlp;
        dtheader.staged = stage.toString();
        byte[] message = mapper.writeValueAsString(dtheader).getBytes(UTF8);
        ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
        buf.putInt(message.length);
        buf.put(message);
        buf.flip();
        dataStream.write(buf.array());
    }

    /**
     * bytesSent counts the decoded bytes, not the characters of the hex string. The write goes to
     * the socket's stream directly, not through dataStream.
     */
    private void processDataStream(String image) throws IOException, SanModelException {
        OutputStream outputStream = dlmgrSocket.getOutputStream();
        byte[] dataBuffer;
        dataBuffer = ByteUtils.hexStringToByteArray(image);
        bytesSent += dataBuffer.length;
        outputStream.write(dataBuffer);
    }

    @SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD",
        justification = "01/26/16:Intentional:devuser")
    private boolean sendCompleteMessage(DataInputStream is, DataOutputStream os, Boolean stage) throws IOException {
    	log.info("Sending download complete message");
        Completed complete = new Completed();
        complete.staged = stage.toString();
        byte[] message = mapper.writeValueAsString(complete).getBytes(UTF8);
        ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
        buf.putInt(message.length);
        buf.put(message);
        buf.flip();
        os.write(buf.array());
        os.flush();

        // Get the response message
        log.info("Reading download complete response");
        String respMsgString = readResponse(is);
        log.info("Complete response message " + respMsgString);
		return respMsgString.contains("success");
    }

    /**
     * Offset 0 marks the first chunk of a new download.
     */
    public static boolean isNewDownload(FirmwareUpdateDescriptor desc) {
        return desc.getOffset() == 0;
    }

    /**
     * Sent on the control socket only. Errors are logged and swallowed, so callers never see the
     * declared IOException.
     */
    public void abort() throws IOException {
    	log.info("Sending abort message");
        try {
            AbortMsg abortMsg = new AbortMsg();
            byte[] message = mapper.writeValueAsString(abortMsg).getBytes(UTF8);
            ByteBuffer buf = ByteBuffer.allocate(4 + message.length);
            buf.putInt(message.length);
            buf.put(message);
            buf.flip();
            socket.getOutputStream().write(buf.array());
            socket.getOutputStream().flush();

        } catch (Exception e) {
        	log.info("Exception caught sending abort message " + e);
        }
    }

    /**
     * A null mapped event is ignored. An error status sets FAILED_STATUS and, because of the else,
     * leaves fullRebootExpected untouched; otherwise, the first event reporting no reboot clears
     * fullRebootExpected.
     */
    @Override
    public void handleEvent(EventMessage message) {
        auditLogDownloadEvent(message);

        FirmwareDownloadEvent event = DownloadEventHandler.createDownloadEvent(message);
        if (event == null) {
        	log.info("Null event in ControllerFirmwareDownload.handleEvent");
        	return;
        }
        FirmwareDownloadStatus firmwareStatus = event.getStatus();
        if (firmwareStatus != null && firmwareStatus == FirmwareDownloadStatus.error) {
        	log.info("Setting status to FAILED_STATUS in handleEvent");
            downloadStatus = DownloadStatus.FAILED_STATUS;
        } else if (fullRebootExpected && !event.getRebootExpected()) {
            fullRebootExpected = false;
        	log.info("Setting fullRebootExpected to false in handleEvent");
        }
    }

}
