// Stand-in for the vendor library's devmgr.api.rpc.TCPChannel: only the members this project calls.
package devmgr.api.rpc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/** A StreamingChannel over a connected socket. */
public class TCPChannel extends StreamingChannel {
    private final Socket socket;

    public TCPChannel(Socket socket) throws IOException {
        super(socket.getOutputStream(), socket.getInputStream());
        this.socket = socket;
    }

    /** Read timeout in seconds, 0 for none. */
    public void setTimeout(int seconds) throws IOException {
        socket.setSoTimeout(seconds * 1000);
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    public InetAddress getServerAddress() {
        return socket.getInetAddress();
    }

    public void close() throws IOException {
        socket.close();
    }
}
