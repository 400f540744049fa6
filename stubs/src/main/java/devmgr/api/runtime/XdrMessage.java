// Stand-in for the vendor library's devmgr.api.runtime.XdrMessage: only the members this project calls.
package devmgr.api.runtime;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of one RPC message. In this stand-in a message is a sequence of values, each written
 * as a 4-byte length followed by the value's Java serialization (see XdrEncoder).
 */
public class XdrMessage {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public XdrMessage() {
    }

    public XdrMessage(byte[] data) {
        addBuffer(data);
    }

    public void addBuffer(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public int getMessageSize() {
        return bytes.size();
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
