/*
 * Listens for firmware download events pushed over a TCP socket and relays them. The constructor
 * reads the event port from a properties file, or uses a fixed port when the file is absent, then
 * starts a background thread that runs openEventStream. That loop reads length-prefixed UTF-8 JSON
 * messages and decodes each into an EventMessage. It passes every message to the listener and,
 * when createDownloadEvent maps one to a FirmwareDownloadEvent, publishes that event to the
 * "sd_events" queue. stop closes the shared socket from another thread, which ends the read loop.
 */
package com.ni.eseries.aa.dom0com;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.events.FirmwareDownloadEvent;
import com.ni.eseries.aa.dom0com.messages.EventMessage;
import com.ni.eseries.aa.dom0com.messages.ImageManifest;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import devmgr.api.model.FirmwareDownloadStatus;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadEventHandler {
    private DownloadEventListener eventListener;
    private String ipAddress;
    private static Charset UTF8 = Charset.forName("UTF-8");
    final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    int eventPort;

    private final static Logger LOG = LoggerFactory.getLogger(DownloadEventHandler.class);

    private static String propFilePath = "/usr/share/veos-fw-update/downloadmgr.cfg";

    /**
     * Volatile because stop runs on a different thread from the read loop, and setting it to null
     * after closing lets the loop condition see the change.
     */
    private volatile Socket socket;

    /**
     * Returns as soon as the reader thread starts; the socket is opened on that thread, so a
     * connection failure is only logged there and never reaches the caller.
     */
    public DownloadEventHandler(String ip, DownloadEventListener listener) throws IOException {
        eventListener = listener;
        ipAddress = ip;
        // The download manager config file holds the port on which download events are published.
        Properties downloadMgrProperties = new Properties();
        File file = new File(propFilePath);
        if (file.exists())
        {
            try (InputStream fileStream = new FileInputStream(file)){
                LOG.info("Loading properties from downloadmgr.cfg file found at {}", propFilePath);
                downloadMgrProperties.load(fileStream);
                String portString = downloadMgrProperties.getProperty("event_port");
                // Drops everything from the last semicolon onward, so a value of "53172;x" becomes
                // "53172"; a value without a semicolon is used whole.
                int pos = portString.lastIndexOf(';');
                if (pos > -1) {
                    portString = portString.substring(0, pos);
                }
                LOG.info("Port string: {} ", portString);
                // A non-numeric value throws here and is caught below, where it is only logged.
                eventPort = Integer.valueOf(portString);
            } catch (Exception  e){
                LOG.error("Error caught initializing",e);
            }

        }
        else
        {
            LOG.info("Using default port number {}", 53172);
            eventPort = 53172;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call openEventStream blocks and hence invoked from non main thread
                    openEventStream();
                } catch (Exception e) {
                    LOG.error("Unable to run event thread",e);
                }
            }
        }).start();
    }

    private void openEventStream() throws IOException, JMSException {
        FirmwareDownloadEvent event=null;
        // The connection is made once; after the loop exits for any reason nothing reconnects and
        // no further events are read.
        socket = new Socket(ipAddress, eventPort);
        DataInputStream inputStream=new DataInputStream(socket.getInputStream());
        // The loop ends when stop nulls the field or when a catch block breaks out, so any
        // failure, including a bad JSON payload or a broker send error, ends the stream instead of
        // skipping just that message.
        while (socket != null) {
            try {
                event=null;
                // Each message is prefixed by its length as a 4-byte int.
                int msgLen = inputStream.readInt();
                byte[] respBytes = readMessageBytes(inputStream, msgLen);
                String respMsgString = new String(respBytes, UTF8);
                LOG.info("Event string = {}",respMsgString);
                EventMessage message = mapper.readValue(respMsgString, EventMessage.class);
                // The listener sees every decoded message, whether or not it maps to a download
                // event.
                eventListener.handleEvent(message);

                event = createDownloadEvent(message);
                if(event!=null) {
                    // Using the MessageBrokerClient class to send message into queue 'sd_events'.

                    MessageBrokerClient client = MessageBrokerClient.getInstance();
                    List<Pair<String,Object>> objectProps = new ArrayList<>();
                    Pair<String,Object> systemId = new Pair<>("systemId","1");
                    objectProps.add(systemId);

                    // The property list carries a single systemId pair to the broker client along
                    // with the event.
                    client.sendMessage("sd_events", event, 30000,Optional.of(objectProps));
                }

            } catch (EOFException e) {
                LOG.error("Unexpected end of input reached",e);
                break;
            } catch (IOException e) {
                // we'll get an IO exception when the socket is closed
                LOG.info("Socket closed",e);
                break;
            } catch (Exception e) {
                LOG.error("Exception processing event",e);
                break;
            }
        }
    }


    /**
     * Reads exactly length bytes and loops because one read may return fewer than requested; e.g.
     * length 20000 takes at least three reads of 8192, 8192 and 3616 bytes. A stream that ends
     * early raises EOFException, and length 0 gives an empty array.
     */
    private static byte[] readMessageBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        // Initial capacity is capped so a large declared length does not allocate its full size
        // before any data arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Builds the event to publish, or returns null when nothing maps. A message named "event" that
     * has an abort field returns at once with a status chosen by that field; any other message,
     * including an "event" without abort, falls through to the statusIndicator mapping. Each call
     * draws a fresh random correlation id.
     */
    public static FirmwareDownloadEvent createDownloadEvent(EventMessage message) {
        if(message.name!=null){
            LOG.info("message.name: {}", message.name);
        }
        FirmwareDownloadEvent event=null;
        String corlId = UUID.randomUUID().toString();
        if (message.name!=null && message.name.toString().equals("event")) {

            ImageManifest manifest = message.image_manifest;
            // Only a reboot_expected of "msw_only", in any case, clears this, so "MSW_ONLY" gives
            // false; null or any other value keeps a full reboot expected.
            boolean fullRebootExpected = true;

            if (message.reboot_expected != null && message.reboot_expected.equalsIgnoreCase("msw_only")) {
                fullRebootExpected = false;
            }

            // An abort value of "true" is reported as an error, any other abort value as informational.
            if (message.abort != null) {
                if (message.abort.toString().equalsIgnoreCase("true")) {
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.error, corlId, message.message,
                            fullRebootExpected);
                } else {
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.informational, corlId, message.message,
                            fullRebootExpected);
                }

                return event;

            }
        }

        if(message.statusIndicator!=null){
            LOG.info("status indicator: {}", message.statusIndicator);

            // map download manager/events to veos event types
            switch (message.statusIndicator) {
                case "initiate":
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.started, corlId, message.message);
                    break;
                case "transfer-failed":
                case "stage-failed":
                case "activate-failed":
	        case "invalidate-failed":
                case "cancel-operation":
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.error, corlId, message.message);
                    break;
                case "transfer-success":
                case "stage-success":
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.transfer_success, corlId, message.message);
                    break;
                case "activate-success":
                    event = new FirmwareDownloadEvent(FirmwareDownloadStatus.activate_success, corlId, message.message);
                    break;
                default:
                    LOG.debug("Unhandled stautsIndicator in createDownloadEvent",message.statusIndicator);
                    break;
            }
        }
        return event;
    }

    /**
     * Closing the socket makes the reader thread's blocked readInt throw, and the read loop breaks
     * out on that exception; a second call does nothing because the field is already null.
     */
    public void stop() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            LOG.info("Exception caught stopping DownloadEventListener",e);
        }
    }
}
