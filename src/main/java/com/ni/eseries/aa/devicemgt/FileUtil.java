/*
 * Singleton file helper that copies one file over another through java.nio.
 */
package com.ni.eseries.aa.devicemgt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers shared by the data handlers.
 */
public final class FileUtil {
    private static final FileUtil INSTANCE = new FileUtil();

    private FileUtil() {
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    /**
     * Copies source over target, replacing what target held. The source is left in place.
     */
    public void copyFile(File source, File target) throws IOException {
        // A missing target is created, but its parent directory must already exist or Files.copy
        // throws.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
