/*
 * Immutable holder: the byte array is copied on construction and on every read, so neither the
 * caller's array nor a returned copy can alter the stored preamble.
 */
package com.ni.eseries.aa.devicemgt.embeddedcfw;

import java.util.Arrays;

/**
 * What the preamble of a controller firmware file tells: the length of the header that follows,
 * plus the preamble bytes themselves so they can be streamed on unchanged.
 */
public class PreambleData {
    private final int headerLen;
    private final byte[] bytesRead;

    public PreambleData(int headerLen, byte[] bytesRead) {
        this.headerLen = headerLen;
        this.bytesRead = Arrays.copyOf(bytesRead, bytesRead.length);
    }

    public int getHeaderLen() {
        return headerLen;
    }

    public byte[] getCopyOfBytesRead() {
        return Arrays.copyOf(bytesRead, bytesRead.length);
    }
}
