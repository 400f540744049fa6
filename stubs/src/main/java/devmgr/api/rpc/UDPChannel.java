// Stand-in for the vendor library's devmgr.api.rpc.UDPChannel: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.XdrMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/** One message per datagram. */
public class UDPChannel {
    private static final int MAX_DATAGRAM = 65507;
    private final DatagramSocket socket;

    public UDPChannel(DatagramSocket socket) {
        this.socket = socket;
    }

    public UDPMessageBundle receiveMsg() throws IOException, RPCError {
        DatagramPacket packet = new DatagramPacket(new byte[MAX_DATAGRAM], MAX_DATAGRAM);
        socket.receive(packet);
        byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
        return new UDPMessageBundle(new XdrMessage(data), packet.getAddress(), packet.getPort());
    }

    public void sendMsg(UDPMessageBundle bundle) throws IOException, RPCError {
        byte[] data = bundle.getMsg().toByteArray();
        if (data.length > MAX_DATAGRAM) {
            throw new RPCError(RPCError.ErrorType.PROTOCOL_ERROR);
        }
        socket.send(new DatagramPacket(data, data.length, bundle.getAddress(), bundle.getPort()));
    }

    public void close() throws IOException {
        socket.close();
    }
}
