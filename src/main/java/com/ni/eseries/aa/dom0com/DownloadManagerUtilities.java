/*
 * Sends JSON commands to the download manager over TCP and reads typed replies. Each frame is a
 * 4-byte big-endian length followed by that many UTF-8 JSON bytes; sendReceiveMessage writes
 * frames and reads replies through readMessageBytes. sendMessage always performs a Hello exchange
 * on one socket and then sends the command on a fresh socket, closing each after use.
 */
package com.ni.eseries.aa.dom0com;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.dom0com.messages.HelloMsg;
import com.ni.eseries.aa.dom0com.messages.HelloResponse;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class consists of utility methods to access Download Manager
 *
 */
public class DownloadManagerUtilities {

    private static final Logger LOG = LoggerFactory.getLogger(DownloadManagerUtilities.class);
    public static final String INTERNAL_ADDRESS = "link-this";
    private static final String HELLO_MESSAGE = "Hello";
    private static final String HELLO_VERSION = "1";

    /**
     * Throws IOException if the connection fails or the reply cannot be read; the socket is closed
     * whether this returns or throws.
     */
    public static HelloResponse sendHello() throws IOException {
        // Sends a Hello message over its own command socket.
        try (Socket socket = getCommandSocket()) {
            HelloMsg hello = new HelloMsg(HELLO_MESSAGE, HELLO_VERSION);
            HelloResponse response =
                    sendReceiveMessage(socket, hello, HelloResponse.class);
            return response;
        }
    }

    public static <T> T sendMessage(Object message, Class<T> responseClass)
            throws IOException {
        // A Hello message is sent on a separate socket before the actual command.
        HelloResponse response = sendHello();
        T ret = null;
        try (Socket socket = getCommandSocket()) {
            LOG.debug("Status from Hello Response: {}", response.status);
            ret = sendReceiveMessage(socket, message, responseClass);
            // With a null responseClass nothing is read back and null is returned, so this logs
            // only real replies.
            if (responseClass != null && ret != null) {
                LOG.debug("Status from command Response: {}, respClass: {}.", ret, responseClass.getName());
            }
        }
        return ret;
    }

    public static <M, R> R sendReceiveMessage(Socket socket, M inputMessage,
            Class<R> responseClass) throws IOException {
        DataInputStream inputStream;
        DataOutputStream outputStream;
        // A null message writes nothing and returns null without reading a reply.
        if (inputMessage == null)
            return null;
        inputStream = new DataInputStream(socket.getInputStream());
        outputStream = new DataOutputStream(socket.getOutputStream());
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        byte[] message =
                mapper.writeValueAsString(inputMessage).getBytes(StandardCharsets.UTF_8);

        // ByteBuffer defaults to big-endian, matching DataInputStream.readInt on the reading side;
        // e.g. a 42-byte payload becomes a 46-byte frame starting with 00 00 00 2A.
        ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES + message.length);
        LOG.debug("sendReceiveMessage message length:" + message.length);
        buffer.putInt(message.length);
        buffer.put(message);
        buffer.flip();
        outputStream.write(buffer.array());
        outputStream.flush();

        // The reply is read from the same socket, so the caller must keep it open until this
        // returns.
        if (responseClass != null) {
            int messageLength = inputStream.readInt();
            LOG.debug("Response message length = " + messageLength);
            byte[] respBytes = readMessageBytes(inputStream, messageLength);
            String respMsgString =
                    new String(respBytes, StandardCharsets.UTF_8);
            R response = mapper.readValue(respMsgString, responseClass);
            return response;
        }
        return null;
    }

    /**
     * Loops until exactly length bytes arrive, at most 8192 per read, and throws EOFException if
     * the stream ends first; a negative length is rejected before any read.
     */
    private static byte[] readMessageBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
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
     * Every call opens a new connection, and the caller owns the socket and must close it.
     */
    public static Socket getCommandSocket() throws IOException {
        LOG.debug("Opening command socket on port 53162");
        return new Socket(INTERNAL_ADDRESS, 53162);
    }
}
