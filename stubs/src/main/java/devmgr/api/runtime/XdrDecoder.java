// Stand-in for the vendor library's devmgr.api.runtime.XdrDecoder: only the members this project calls.
package devmgr.api.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;

/**
 * Reads back, in order, the values an XdrEncoder wrote. Only classes of the API, of the project
 * and of java.lang/java.util are accepted when deserializing, since messages come off the network.
 */
public class XdrDecoder extends Decoder {
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            "maxdepth=64;devmgr.api.**;com.ni.eseries.**;java.lang.*;java.util.*;java.math.*;!*");
    private final ByteBuffer data;

    public XdrDecoder(XdrMessage message) {
        this.data = ByteBuffer.wrap(message.toByteArray());
    }

    public Object decode(TypeSpec typeSpec) throws DecodeException {
        if (data.remaining() < 4) {
            throw new DecodeException("End of message reached", null);
        }
        int length = data.getInt();
        if (length < 0 || length > data.remaining()) {
            throw new DecodeException("Bad value length " + length, null);
        }
        Object value;
        // This stub reads values back as Java serialization, limited by FILTER to the listed
        // packages and a depth of 64, unlike XDR decoding, which reads each field in 4-byte units.
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(data.array(), data.position(), length))) {
            in.setObjectInputFilter(FILTER);
            value = in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new DecodeException("Unable to decode " + typeSpec.typeCode, e);
        }
        data.position(data.position() + length);
        if (value != null && !typeSpec.javaType().isInstance(value)) {
            throw new DecodeException("Decoded " + value.getClass().getName() + ", expected "
                    + typeSpec.javaType().getName(), null);
        }
        try {
            return typeOverrides == null ? value : typeOverrides.apply(value);
        } catch (ReflectiveOperationException e) {
            throw new DecodeException("Unable to apply type overrides", e);
        }
    }
}
