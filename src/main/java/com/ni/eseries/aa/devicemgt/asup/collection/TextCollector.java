/*
 * Opens the target as a UTF-8 text file and hands a PrintWriter over it to a caller-supplied
 * consumer that writes the content, timing the whole step.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.google.common.base.Charsets;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextCollector implements Collector {

    private static final Logger LOG = LoggerFactory.getLogger(TextCollector.class);

    private final Path targetFile;
    private final Consumer<PrintWriter> collector;

    private long collectionTime;

    public TextCollector(Path targetFile, Consumer<PrintWriter> collector) {
        // Stored absolute, resolved against the working directory at construction.
        this.targetFile = targetFile.toAbsolutePath();
        this.collector = collector;
    }

    @Override
    public Path getTarget() {
        return targetFile;
    }

    @Override
    public void collect() throws FileCollectionFailure {
        long start = System.currentTimeMillis();
        LOG.debug("Opening {} for writing.", targetFile);
        // Opening creates or truncates the file; an IOException there or on close becomes a
        // FileCollectionFailure.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(targetFile, Charsets.UTF_8)) {
            try (PrintWriter printWriter = new PrintWriter(bufferedWriter)) {
                // PrintWriter swallows its own write errors, so I/O failures while printing do not
                // raise here; only exceptions the consumer throws itself propagate.
                collector.accept(printWriter);
            }
        } catch (IOException e) {
            LOG.warn("Failed to open {} for writing!", targetFile);
            throw new FileCollectionFailure("We failed to open " + targetFile.toString() + " for writing!", e);
        } finally {
            // Recorded in finally so failed collections are timed too.
            collectionTime = System.currentTimeMillis() - start;
        }
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }
}
