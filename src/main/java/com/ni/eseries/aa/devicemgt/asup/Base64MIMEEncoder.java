/*
 * Reads the file in chunks of whole encoder lines and Base64-encodes each one. Chunks are joined
 * with CRLF so the output reads as one continuous MIME body.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Base64;

/**
 * Writes a file as a base64 MIME body: lines of 76 characters separated by CRLF, with no line
 * break after the last line (the caller ends the body before the closing boundary).
 */
public final class Base64MIMEEncoder {
    /**
     * 57 input bytes make one full 76-character line, so every chunk but the last ends on a line
     * boundary.
     */
    private static final int CHUNK_SIZE = 57 * 1024;

    private Base64MIMEEncoder() {
    }

    public static void encode(File file, Writer out) throws IOException {
        // The MIME encoder breaks lines at 76 characters with CRLF but puts no separator after its
        // last line.
        Base64.Encoder encoder = Base64.getMimeEncoder();
        byte[] chunk = new byte[CHUNK_SIZE];
        boolean first = true;
        try (InputStream in = new FileInputStream(file)) {
            int count;
            // readNBytes fills the whole chunk except at end of file, so only the last chunk can
            // be short. An empty file writes nothing.
            while ((count = in.readNBytes(chunk, 0, chunk.length)) > 0) {
                if (!first) {
                    // Supplies the line break the encoder leaves off the previous chunk's last
                    // line.
                    out.write("\r\n");
                }
                // A full chunk of 58,368 bytes encodes to exactly 1,024 lines. Copying the short
                // final chunk keeps stale bytes out of the output, and its padding appears only
                // there.
                out.write(encoder.encodeToString(count == chunk.length ? chunk : Arrays.copyOf(chunk, count)));
                first = false;
            }
        }
        // Flushed but not closed; the caller still owns the writer.
        out.flush();
    }
}
