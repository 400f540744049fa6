// Stand-in for the vendor library's devmgr.api.symbolutils.ByteUtils: only the members this project calls.
package devmgr.api.symbolutils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class ByteUtils {
    private ByteUtils() {
    }

    public static String getHexString(byte[] data) {
        return Hex.encodeHexString(data, false);
    }

    public static String getHexString(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return getHexString(part);
    }

    /** Throws IllegalArgumentException for text that is not hex. */
    public static byte[] hexStringToByteArray(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("Not a hex string: " + hex, e);
        }
    }

    /** The characters the hex digits encode, one per byte, without trailing NULs. */
    public static String hexStringToCharString(String hex) {
        return trimNuls(new String(hexStringToByteArray(hex), StandardCharsets.ISO_8859_1));
    }

    /** A version string as shown to users: without padding NULs or surrounding blanks. */
    public static String handleVersionString(String version) {
        return version == null ? null : trimNuls(version).trim();
    }

    /** Each byte as a two-digit number, dotted: {8, 40, 1, 0} gives "08.40.01.00". */
    public static String bytesToIntString(byte[] data) {
        List<String> parts = new ArrayList<>(data.length);
        for (byte b : data) {
            parts.add(String.format("%02d", b & 0xff));
        }
        return String.join(".", parts);
    }

    public static byte[] convertStringToUnicodeBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_16BE);
    }

    /** The bytes of a dotted string of numbers 0-255 ("10.0.0.1", "08.40.01.00"), or null if it is not one. */
    public static byte[] getIPByteArray(String dotted) {
        if (dotted == null || dotted.isEmpty()) {
            return null;
        }
        String[] parts = dotted.trim().split("\\.", -1);
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
                return null;
            }
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    private static String trimNuls(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '\0') {
            end--;
        }
        return s.substring(0, end);
    }
}
