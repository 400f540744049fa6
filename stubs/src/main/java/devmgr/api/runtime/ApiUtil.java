// Stand-in for the vendor library's devmgr.api.runtime.ApiUtil: only the members this project calls.
package devmgr.api.runtime;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/** Opaque data travels as strings of hex digits. */
public class ApiUtil {
    private ApiUtil() {
    }

    /** The bytes of an opaque string, or null if it is not hex. */
    public static byte[] stringToOpaque(String opaque) {
        try {
            return opaque == null ? null : Hex.decodeHex(opaque);
        } catch (DecoderException e) {
            return null;
        }
    }

    public static String opaqueToString(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
