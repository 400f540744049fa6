/*
 * Serialises a caller-supplied object to the target file as JSON through the shared object mapper,
 * and times the write.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonCollector implements Collector {
    public static final Logger LOG = LoggerFactory.getLogger(JsonCollector.class);

    private final Object pojo;
    private final Path targetFile;
    private long collectionTime;

    public JsonCollector(Path targetFile, Object pojo) {
        this.targetFile = targetFile;
        this.pojo = pojo;
    }

    @Override
    public Path getTarget() {
        return targetFile;
    }

    @Override
    public void collect() throws FileCollectionFailure {
        long start = System.currentTimeMillis();
        // The stream opens the target before serialisation, creating or truncating the file; an
        // IOException from opening or writing becomes a FileCollectionFailure.
        try (FileOutputStream os = new FileOutputStream(getTarget().toFile())) {
            ObjectMapperFactory.getObjectMapper().writeValue(os, pojo);
        } catch (IOException e) {
            throw new FileCollectionFailure("Unable to create the target file!", e);
        } finally {
            // Set in finally so the elapsed time is recorded even when collect fails.
            collectionTime = System.currentTimeMillis() - start;
        }
        // Seconds are truncated, so a 1500 ms write logs as 1s.
        LOG.debug("Collection of {} successful in {}s.",
            targetFile.getFileName(),
            TimeUnit.MILLISECONDS.toSeconds(collectionTime));
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }
}
