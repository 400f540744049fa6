/*
 * Holds one TCP channel used to send an XDR message and read the next message back. connect must
 * succeed before setTimeout, transact, getLocalAddress or getDestinationIP, which use the channel
 * without a null check. close releases the channel and clears it so connect can open a new one.
 */
package com.ni.eseries.aa.symbolproxy;

import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.TCPChannel;
import devmgr.api.runtime.XdrMessage;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SimpleXdrClient implements Closeable {

    private static final int DEFAULT_TIMEOUT = 0;
    private TCPChannel tcpChannel;

    public void setTimeout(int seconds) throws IOException {
        tcpChannel.setTimeout(seconds);
    }

    @Override
    public void close() throws IOException {
        if (tcpChannel != null) {
            tcpChannel.close();
            tcpChannel = null;
        }
    }

    public InetAddress getLocalAddress() {
        return tcpChannel.getLocalAddress();
    }

    /**
     * Sends, then returns the next message read from the channel.
     */
    public XdrMessage transact(XdrMessage callMsg, int xid) throws RPCError, IOException {
        tcpChannel.sendMsg(callMsg);
        return tcpChannel.receiveMsg();
    }

    public void connect(InetAddress server, int port) throws IOException {
        // Does nothing when already connected, even if a different server or port is given.
        if (tcpChannel != null) {
            return;
        }

        Socket sock = new Socket(server, port);
        try {
            tcpChannel = new TCPChannel(sock);
        } catch (IOException ex) {
            sock.close();
            throw ex;
        }
        setTimeout(DEFAULT_TIMEOUT);
    }

    public InetAddress getDestinationIP() {
        return tcpChannel.getServerAddress();
    }
}
