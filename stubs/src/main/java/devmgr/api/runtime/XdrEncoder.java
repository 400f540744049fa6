// Stand-in for the vendor library's devmgr.api.runtime.XdrEncoder: only the members this project calls.
package devmgr.api.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * Appends values to a message: each value as a 4-byte length and its Java serialization. A null
 * type spec means the procedure has no value there, so nothing is written.
 */
public class XdrEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void encode(Object value, TypeSpec typeSpec) throws EncodeException {
        if (typeSpec == null) {
            return;
        }
        if (value != null && !typeSpec.javaType().isInstance(value)) {
            throw new EncodeException("Value of " + value.getClass().getName() + " does not match "
                    + typeSpec.javaType().getName(), null);
        }
        try {
            ByteArrayOutputStream serialized = new ByteArrayOutputStream();
            try (ObjectOutputStream oos = new ObjectOutputStream(serialized)) {
                oos.writeObject(value);
            }
            // Each value is written as its Java serialization behind a 4-byte length in this stub,
            // unlike XDR, which writes each field itself in big-endian 4-byte units.
            out.write(ByteBuffer.allocate(4).putInt(serialized.size()).array());
            serialized.writeTo(out);
        } catch (IOException e) {
            throw new EncodeException("Unable to encode " + typeSpec.typeCode, e);
        }
    }

    public int getPosition() {
        return out.size();
    }

    public XdrMessage getMessage() {
        return new XdrMessage(out.toByteArray());
    }
}
