// Stand-in for the vendor library's devmgr.api.rpc.StreamingChannel: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.XdrMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Messages over a byte stream with RPC record marking: each message is one record, a 4-byte header
 * (last-fragment bit and length) followed by the message bytes.
 */
public class StreamingChannel {
    static final int LAST_FRAGMENT = 0x80000000;
    static final int MAX_MESSAGE = 64 * 1024 * 1024;
    private final OutputStream out;
    private final DataInputStream in;

    public StreamingChannel(OutputStream out, InputStream in) {
        this.out = out;
        this.in = in == null ? null : new DataInputStream(in);
    }

    public void sendMsg(XdrMessage msg) throws RPCError, IOException {
        byte[] data = msg.toByteArray();
        byte[] header = {(byte) ((data.length >>> 24) | 0x80), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
                (byte) data.length};
        synchronized (out) {
            out.write(header);
            out.write(data);
            out.flush();
        }
    }

    /** The next message, or null when the stream ends between messages. */
    public XdrMessage receiveMsg() throws RPCError, IOException {
        XdrMessage msg = new XdrMessage();
        boolean last = false;
        while (!last) {
            int header;
            try {
                header = in.readInt();
            } catch (EOFException e) {
                if (msg.getMessageSize() == 0) {
                    return null;
                }
                throw new RPCError(RPCError.ErrorType.CONNECTION_LOST, e);
            }
            last = (header & LAST_FRAGMENT) != 0;
            int length = header & ~LAST_FRAGMENT;
            if (length > MAX_MESSAGE - msg.getMessageSize()) {
                throw new RPCError(RPCError.ErrorType.PROTOCOL_ERROR);
            }
            byte[] data = new byte[length];
            try {
                in.readFully(data);
            } catch (EOFException e) {
                throw new RPCError(RPCError.ErrorType.CONNECTION_LOST, e);
            }
            msg.addBuffer(data);
        }
        return msg;
    }
}
