/*
 * Answers RPC version 2 calls arriving on a UDP socket with an accepted reply whose status says
 * whether the call named the SYMbol program number, its version and procedure 0. start binds the
 * socket and launches a daemon thread running UDPRunner, which loops: receive a datagram, pass it
 * to processBundle, and send back any reply built there. stop clears the running flag shared with
 * that thread, closes the socket and waits briefly for the thread to end. Replies are decoded and
 * encoded as XDR with the RPCProtocol type spec, and messages that are not version 2 calls get no
 * reply.
 */
package com.ni.eseries.aa.symbolproxy;

import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.UDPChannel;
import devmgr.api.rpc.UDPMessageBundle;
import devmgr.api.rpc.protocol.RPCAcceptedReply;
import devmgr.api.rpc.protocol.RPCAcceptedReplyBody;
import devmgr.api.rpc.protocol.RPCAcceptedStatus;
import devmgr.api.rpc.protocol.RPCMsg;
import devmgr.api.rpc.protocol.RPCMsgBody;
import devmgr.api.rpc.protocol.RPCMsgType;
import devmgr.api.rpc.protocol.RPCProtocol;
import devmgr.api.rpc.protocol.RPCReplyMsg;
import devmgr.api.rpc.protocol.RPCReplyStatus;
import devmgr.api.rpc.protocol.RPCVersionRange;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.DecodeException;
import devmgr.api.runtime.EncodeException;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.runtime.XdrDecoder;
import devmgr.api.runtime.XdrEncoder;
import devmgr.api.symbol.SYMbolAPI;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Emulates the discovery port that clients use to find the SYMbol service.
 * This simple emulator only handles the minimum needed for discovery.
 */
public class DiscoveryServer {
    /**
     * Upper bound on how long stop waits for the server thread; stop returns after this even if
     * the thread is still alive.
     */
    private static final long THREAD_JOIN_MILLIS = 1000; // milliseconds

    private final ApiDefinition rpcSpec = new RPCProtocol();
    /**
     * The same RPCMsg type spec is used both to decode incoming datagrams and to encode replies.
     */
    private final TypeSpec rpcMsgTypeSpec = rpcSpec.getTypeSpec(RPCMsg.class);

    /**
     * Supplies the program number and version that incoming calls are checked against.
     */
    private final ApiDefinition apiSpec = new SYMbolAPI();

    private final Logger log;
    private final InetSocketAddress socketAddress;
    /**
     * Written by start and stop on the caller's thread and read by the server loop, so it is
     * atomic to make stop's write visible there.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private Thread serverThread;
    private DatagramSocket serverSocket;

    DiscoveryServer(Logger log, InetSocketAddress socketAddress) {
        this.log = log;
        this.socketAddress = socketAddress;
    }

    /**
     * Throws IllegalStateException while running; after stop it can be called again and creates a
     * fresh socket and thread.
     */
    public void start() throws IOException {
        if (running.get()) {
            throw new IllegalStateException("DiscoveryServer already running");
        }
        log.info("Starting Discovery server on {}", socketAddress);
        // Binding happens before running is set, so a bind failure propagates as IOException and
        // leaves running false.
        serverSocket = new DatagramSocket(socketAddress);
        serverThread = new Thread(new UDPRunner(serverSocket), "DiscoveryServer");
        // A daemon thread does not keep the JVM alive if stop is never called.
        serverThread.setDaemon(true);
        // Set before the thread starts so the loop's first check sees true; set afterwards, the
        // loop could exit at once.
        running.set(true);
        serverThread.start();
    }

    public void stop() {
        // The loop checks this flag only between messages, so it stops after the current receive
        // returns; closing the socket makes a blocked receive return.
        running.set(false);
        // The null checks let stop be called before start without failing.
        if (serverSocket != null) {
            serverSocket.close();
        }
        if (serverThread != null) {
            serverThread.interrupt();
            try {
                serverThread.join(THREAD_JOIN_MILLIS);
            } catch (InterruptedException expected) {
            }
        }
    }

    /**
     * Returns the reply to send, or null when the datagram is not an RPC version 2 call; decode or
     * encode failures propagate to the run loop, which logs them.
     */
    private UDPMessageBundle processBundle(UDPMessageBundle inBundle) throws DecodeException, EncodeException {

        XdrDecoder decoder = new XdrDecoder(inBundle.getMsg());
        RPCMsg inMsg = (RPCMsg) decoder.decode(rpcMsgTypeSpec);

        // RPC Version 2 requests from clients only
        if (inMsg.getBody().getMsgType() == RPCMsgType.CALL &&
            inMsg.getBody().getCallMsg().getRpcVersion() == 2) {

            RPCMsg outMsg = new RPCMsg();
            // Copying the xid lets the client match this reply to its request.
            outMsg.setXid(inMsg.getXid());
            outMsg.setBody(new RPCMsgBody());
            outMsg.getBody().setMsgType(RPCMsgType.REPLY);
            outMsg.getBody().setReplyMsg(new RPCReplyMsg());
            outMsg.getBody().getReplyMsg().setStatus(RPCReplyStatus.MSG_ACCEPTED);
            outMsg.getBody().getReplyMsg().setAcceptedReply(new RPCAcceptedReply());
            outMsg.getBody().getReplyMsg().getAcceptedReply().setBody(new RPCAcceptedReplyBody());
            // The call's verifier is echoed back unchanged in the reply.
            outMsg.getBody().getReplyMsg().getAcceptedReply().setVerifier(inMsg.getBody().getCallMsg().getVerifier());

            // Checks run in order program, version, procedure; e.g. a call with the right program
            // and version but procedure 5 gets PROC_UNAVAIL.
            if (inMsg.getBody().getCallMsg().getProgramNo() != apiSpec.getProgramNumber()) {
                log.debug("Rejecting invalid RPC call from {}, expected program number {}, got {}",
                        inBundle.getAddress().toString(), apiSpec.getProgramNumber(), inMsg.getBody().getCallMsg()
                        .getProgramNo());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().setStatus(RPCAcceptedStatus.PROG_UNAVAIL);
            } else if (inMsg.getBody().getCallMsg().getVersionNo() != apiSpec.getProgramVersion()) {
                log.debug("Rejecting invalid RPC call from {}, expected program version {}, got {}",
                        inBundle.getAddress().toString(), apiSpec.getProgramVersion(), inMsg.getBody().getCallMsg()
                        .getVersionNo());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().setStatus(RPCAcceptedStatus.PROG_MISMATCH);
                // PROG_MISMATCH replies carry a version range; low and high are both the single
                // supported version, so a client seeing version N learns the range N to N.
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().setVersions(new RPCVersionRange());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().getVersions()
                        .setLow(apiSpec.getProgramVersion());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().getVersions()
                        .setHigh(apiSpec.getProgramVersion());
            } else if (inMsg.getBody().getCallMsg().getProcedure() != 0) {
                log.debug("Rejecting non-discovery RPC call from {}, procedure number {}",
                        inBundle.getAddress().toString(), inMsg.getBody().getCallMsg().getProcedure());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().setStatus(RPCAcceptedStatus.PROC_UNAVAIL);
            } else {
                // discovery request acknowledged
                log.info("Processing discovery request RPC call from {}", inBundle.getAddress().toString());
                outMsg.getBody().getReplyMsg().getAcceptedReply().getBody().setStatus(RPCAcceptedStatus.SUCCESS);
            }

            XdrEncoder encoder = new XdrEncoder();
            encoder.encode(outMsg, rpcMsgTypeSpec);
            // The reply goes back to the address and port recorded in the incoming bundle.
            UDPMessageBundle outBundle = new UDPMessageBundle(encoder.getMessage(), inBundle.getAddress(),
                    inBundle.getPort());
            return outBundle;
        } else {
            log.debug("Ignoring invalid RPC discovery request from {}", inBundle.getAddress());
            // Null tells the run loop to send nothing.
            return null;
        }
    }

    /**
     * Runs on the server thread and owns the channel for the socket it was given.
     */
    private class UDPRunner implements Runnable {
        private UDPChannel channel;

        /**
         * Listens for discovery requests from clients
         * 
         * @param socket socket to receive requests on
         */
        UDPRunner(DatagramSocket socket) {
            // The channel is closed in run's finally block, not by this class's caller.
            channel = new UDPChannel(socket);
        }

        @Override
        public void run() {
            try {
                // The flag is read only between messages, so a stop takes effect after the current
                // receive returns or fails.
                while (running.get()) {
                    try {
                        // Blocks until a datagram arrives or the socket is closed by stop.
                        UDPMessageBundle inBundle = channel.receiveMsg();
                        UDPMessageBundle outBundle = processBundle(inBundle);
                        if (outBundle != null) {
                            channel.sendMsg(outBundle);
                        }
                    } catch (IOException | RPCError | DecodeException | EncodeException ex) {
                        log.warn("Unable to process discovery server incoming message", ex);
                    }
                }
            } finally {
                // Runs however the loop ends, including unchecked exceptions, so the channel is
                // always closed.
                try {
                    channel.close();
                } catch (IOException ex) {
                    log.warn("Unable to close discovery server channel", ex);
                }
            }
        }
    }
}
