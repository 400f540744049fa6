/*
 * Dumps Jersey monitoring statistics records, streamed from a data manager built for Long keys,
 * into the target file as a pretty-printed JSON array, and records how long that took. The
 * generator is opened first and the data manager is opened inside it, so the manager is closed
 * before the generator flushes and closes the file. Write errors are rethrown as
 * FileCollectionFailure, and the elapsed time is updated only when collect finishes normally.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.model.JerseyMonitorStatisticsRecord;
import com.ni.eseries.aa.devicemgt.jersey.JerseyMonitoringStatistics;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.io.IOException;
import java.nio.file.Path;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the stored Jersey monitoring statistics to a JSON array file.
 */
public class JerseyStatisticsCollector implements Collector {
    private static final Logger LOG = LoggerFactory.getLogger(JerseyStatisticsCollector.class);

    private Path targetFile;
    private long collectionTime;

    public JerseyStatisticsCollector(@Nonnull Path targetFile) {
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
        try {
            // Creating the generator on the file creates or truncates it, and try-with-resources
            // closes it even if record streaming throws.
            try (JsonGenerator jsonGenerator = ObjectMapperFactory.getObjectMapper().getFactory()
                    .createGenerator(targetFile.toFile(),
                            JsonEncoding.UTF8)) {
                jsonGenerator.useDefaultPrettyPrinter();

                jsonGenerator.writeStartArray();

                try (DataManagerV2<Long, JerseyMonitorStatisticsRecord> dataManager = DataManagerV2Factory
                        .getInstance(Long.class, JerseyMonitorStatisticsRecord.class).build()) {
                    // The count is only logged for diagnostics and does not limit what is
                    // streamed.
                    LOG.info("Current jersey monitoring statistics count: {}", dataManager.countRecords());

                    // Each record's value becomes one array element, and the callback returns null
                    // as its result.
                    dataManager.streamRecords(null, null, false, records -> {
                        records.forEach(record -> {
                            JerseyMonitoringStatistics stats = record.getValue();
                            try {
                                jsonGenerator.writeObject(stats);
                            } catch (IOException ioException) {
                                LOG.error("Exception occurred writing json object", ioException);
                                // A checked IOException cannot leave the lambda, so it is wrapped
                                // in the unchecked FileCollectionFailure, which passes through the
                                // outer IOException handler untouched.
                                throw new FileCollectionFailure("File collection failed", ioException);
                            }
                        });
                        return null;
                    });

                    // This is written only after streaming completes, so on failure the array is
                    // never closed and the file is left incomplete.
                    jsonGenerator.writeEndArray();
                }
            }
        } catch (IOException e) {
            LOG.error("Json generator exception occurred", e);
            throw new FileCollectionFailure("File collection failed", e);
        }

        // This is skipped on any exception, so getCollectionTime keeps its previous value, which
        // is 0 before the first success.
        collectionTime = System.currentTimeMillis() - collectionStartTime;
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }

}
