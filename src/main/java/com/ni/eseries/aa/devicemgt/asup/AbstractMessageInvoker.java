package com.ni.eseries.aa.devicemgt.asup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base for AutoSupport message senders, with shared file checks and X-header parsing.
 */
abstract class AbstractMessageInvoker {

    /**
     * Read once at class load. A missing or unknown property gives release.
     */
    protected static final AutoSupportFeaturePhase FEATURE_PHASE = AutoSupportFeaturePhase.fromValue(System.getProperty("auto.support.feature.phase"));
    protected static final String FILE_ENCODING = "utf-8";

    // X-Headers have the format "X-Header-Name: X-Header-Value"
    // Upon splitting, X-Header-Name is at position 0 and X-Header-Value is at position 1
    private static final int X_HEADER_NAME_INDEX = 0;
    private static final int X_HEADER_VALUE_INDEX = 1;
    private static final int X_HEADER_SPLIT_LIMIT = 2;

    /**
     * Validate the existence of a file
     * @param file the file whose existence will be validated
     * @throws FileNotFoundException if the file is null or does not exist
     */
    protected void validateFile(@Nullable File file) throws FileNotFoundException {
        if (file == null) {
            throw new FileNotFoundException("No file given");
        }
        if (!file.exists()) {
            throw new FileNotFoundException("File " + file.getAbsolutePath() + " does not exist");
        }
    }

    /**
     * Reads X-headers from a file and inserts them into a Properties object
     * @param properties the Properties object where X-headers are inserted
     * @param xHeaderFile the X-Header file
     * @throws IOException if an I/O problem occurs while reading the file
     */
    protected void readXHeaders(@Nonnull Properties properties, @Nonnull File xHeaderFile) throws IOException {

        try ( BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(xHeaderFile), FILE_ENCODING))) {
            // X-Header's are in the format "X-Header-Name: X-Header-Value"
            // However, X-header File is a list of X-Headers separated by a new line.
            String xHeaderEntry;
            while ((xHeaderEntry = reader.readLine()) != null) {
                String[] xHeaderPair = xHeaderEntry.split(": ", X_HEADER_SPLIT_LIMIT);
                if (xHeaderPair.length < X_HEADER_SPLIT_LIMIT) {
                    continue;
                }
                properties.put(xHeaderPair[X_HEADER_NAME_INDEX].trim(), xHeaderPair[X_HEADER_VALUE_INDEX].trim());
            }
        }
    }
}
