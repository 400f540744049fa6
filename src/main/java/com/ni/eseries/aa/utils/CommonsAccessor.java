/*
 * Eager singleton that exposes process-wide settings. The charset is fixed at UTF-8 rather than
 * read from the platform default.
 */
package com.ni.eseries.aa.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Settings shared by every part of the server, such as the character encoding of stored text.
 */
public final class CommonsAccessor {
    /**
     * Created when the class loads, so get never returns null.
     */
    private static final CommonsAccessor INSTANCE = new CommonsAccessor();

    private CommonsAccessor() {
    }

    public static CommonsAccessor get() {
        return INSTANCE;
    }

    /**
     * The encoding of text kept in records and files: UTF-8.
     */
    public Charset getDefaultEncoding() {
        return StandardCharsets.UTF_8;
    }

    /**
     * A line reader on the file in the default encoding. Bytes that are not valid in it are
     * replaced rather than rejected, so text files with stray binary data can still be scanned.
     */
    public static BufferedReader getLineReader(File file) throws IOException {
        // The caller owns the returned reader and must close it, which also closes the file stream
        // beneath it.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), get().getDefaultEncoding()));
    }
}
