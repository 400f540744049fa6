/*
 * Snapshots the client and user agent counters from the logging filter into a WebservicesProfile,
 * writes it as pretty-printed JSON to the target file, and times the step. Serialisation failures
 * are logged and rethrown as FileCollectionFailure.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.ni.eseries.aa.restapi.LoggingFilter;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the web services client and user agent counters to a JSON file.
 */
public class WebservicesProfileCollector implements Collector {
    private static final Logger LOG = LoggerFactory.getLogger(WebservicesProfileCollector.class);

    private Path targetFile;
    private long collectionTime;

    public WebservicesProfileCollector(@Nonnull Path targetFile) {
        // Null is rejected at construction, so collect never has to check the target.
        this.targetFile = Preconditions.checkNotNull(targetFile);
    }

    @Override
    public Path getTarget() {
        return targetFile;
    }

    @Override
    public void collect() throws FileCollectionFailure {
        long collectionStartTime = System.currentTimeMillis();

        // build profile payload
        WebservicesProfile webservicesProfile = new WebservicesProfile();
        // The filter's maps are stored directly; this method makes no copy before serialising
        // them.
        webservicesProfile.setClients(LoggingFilter.getClientCounters());
        webservicesProfile.setUserAgents(LoggingFilter.getUserAgentCounters());

        // write profile to disk
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
        try {
            // Writing to the File creates or truncates the target, and the version field set in
            // the profile's initialiser is included in the output.
            objectMapper.writerWithDefaultPrettyPrinter().writeValue(targetFile.toFile(), webservicesProfile);
        } catch (IOException e) {
            LOG.error("Json generator exception occurred", e);
            throw new FileCollectionFailure("File collection failed", e);
        }

        // Skipped when the write fails, so the previous time stays.
        collectionTime = System.currentTimeMillis() - collectionStartTime;
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }

}
