// Stand-in for the vendor library's devmgr.api.rpc.UDPMessageBundle: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.XdrMessage;

import java.net.InetAddress;

/** A datagram's message with the address and port it came from or goes to. */
public class UDPMessageBundle {
    private final XdrMessage msg;
    private final InetAddress address;
    private final int port;

    public UDPMessageBundle(XdrMessage msg, InetAddress address, int port) {
        this.msg = msg;
        this.address = address;
        this.port = port;
    }

    public XdrMessage getMsg() {
        return msg;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
