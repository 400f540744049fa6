/*
 * Times a caller-supplied Consumer that writes the target file and logs when it succeeds.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleCollector implements Collector{
    public static final Logger LOG = LoggerFactory.getLogger(SimpleCollector.class);

    private final Path targetFile;
    private final Consumer<Path> collector;

    private long collectionTime;

    public SimpleCollector(Path targetFile, Consumer<Path> collector) {
        // Made absolute at construction, so the consumer and getTarget see a path resolved against
        // the working directory at that moment.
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
        try {
            LOG.debug("Ceding control to the collector's Consumer to collect {}.", targetFile.getFileName());
            // The consumer does all the work; anything it throws propagates unchanged after
            // finally records the time, and the success log below is then skipped.
            collector.accept(targetFile);
        } finally {
            collectionTime = System.currentTimeMillis() - start;
        }
        LOG.debug("Collection of {} successful in {}s.",
            targetFile.getFileName(),
            TimeUnit.MILLISECONDS.toSeconds(collectionTime));
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }
}
