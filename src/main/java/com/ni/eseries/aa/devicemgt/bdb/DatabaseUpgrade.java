/*
 * Moves data from the legacy H2 store into the BDB-backed DataManagerV2 stores when the recorded
 * schema version is 0, then reports the resulting version. performUpgrade picks the upgrade path,
 * and the migration copies records in this order: volume tags, key/value data, counters,
 * workloads, hxstats collections and log collections. It then forces object graph updates and
 * deletes the h2data directory. Statistics records are written on the shared thread pool, and
 * close() must be called afterwards to shut that pool down. currentDatabaseVersion moves to 1 only
 * when the migration body finishes without throwing, or when there is no old data at all.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.collect.ImmutableList;
import com.ni.eseries.aa.devicemgt.ExecutorServices;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.model.DBVolumeTagRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.KeyValueCounter;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.VolumeTagKey;
import com.ni.eseries.aa.devicemgt.cluster.ControllerId;
import com.ni.eseries.aa.devicemgt.datamgr.DataManager;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.restapi.beans.KeyValuePair;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.sleepycat.je.Put;
import com.sleepycat.je.Transaction;

import devmgr.api.model.VolumeMetadataItem;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closeable so that its owner can shut down the statistics-write pool once performUpgrade has
 * returned.
 */
public class DatabaseUpgrade implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseUpgrade.class);
    /**
     * Sized from ExecutorServices.getBlockingPoolThreadCount(). Only the statistics migration
     * submits tasks here, and each task is one record write.
     */
    private final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(ExecutorServices.getBlockingPoolThreadCount());

    /**
     * Represents the most recent version of this schema. When any upgrades occur to the
     * database the constant should be increased and a new method defined to perform the
     * data and schema upgrades.
     *
     * NEVER update this value without adding an upgrade method.
     */
    static final int DATABASE_VERSION = 1;
    /**
     * Chooses the statistics retention window used by getStatsExpirationTime.
     */
    private final boolean embedded;
    /**
     * Starts as the version read from the store. The migration updates it, and performUpgrade
     * returns it.
     */
    private int currentDatabaseVersion;
    /**
     * 720 hours is 30 days of statistics kept in embedded mode, against 1 hour in proxy mode.
     */
    private static final int EXPIRATION_HOURS_EMBEDDED = 720;
    private static final int EXPIRATION_HOURS_PROXY = 1;

    /**
     *
     * @param embedded - true if running in embedded mode
     * @param currentDatabaseVersion - the BDBJE database version
     */
    public DatabaseUpgrade(boolean embedded, int currentDatabaseVersion) {
        this.embedded = embedded;
        this.currentDatabaseVersion = currentDatabaseVersion;
        // With this policy, delayed tasks that are already queued still run after shutdown() is
        // called, so close() does not silently drop queued work.
        pool.setExecuteExistingDelayedTasksAfterShutdownPolicy(true);
    }

    private long getStatsExpirationTime(long creationTime) {
        int hours = embedded ? EXPIRATION_HOURS_EMBEDDED : EXPIRATION_HOURS_PROXY;
        long expirationTime = TimeUnit.HOURS.toMillis(hours);
        long proposed = Math.abs(expirationTime + creationTime);
        long maxExpirationTime = System.currentTimeMillis() + expirationTime;
        return Math.min(proposed, maxExpirationTime);
    }

    /**
     * Only version 0 has an upgrade path; any other value is left as it is. A migration exception
     * is logged rather than rethrown, so startup continues and the returned version shows whether
     * the migration finished.
     */
    public int performUpgrade() {
        LOG.info("Current Database version is {}. Code base intended for database version {}", currentDatabaseVersion, DATABASE_VERSION);
        long upgradeStart = System.currentTimeMillis();
        switch (currentDatabaseVersion) {
            case 0:
                // Version 0: migrate the legacy H2 data to the current store
                try {
                    // If this throws before its last step, currentDatabaseVersion stays 0, the
                    // h2data directory is kept, and the migration runs again on the next start.
                    performUpgrade_H2_to_BdbV1();
                } catch (Exception e) {
                    LOG.warn("We failed to transfer H2 data to the new store!", e);
                }
                LOG.info("Upgrade complete");
                LOG.info("The database upgrade completed in {} seconds.", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - upgradeStart));
                break;
            default:
                LOG.debug("No upgrade is required.");
                break;
        }
        // Logs an error but does not throw when the version after upgrade differs from
        // DATABASE_VERSION.
        checkDatabaseVersion();
        return currentDatabaseVersion;
    }

    /**
     * Version 1: This migrates the legacy H2 database to the BDB store.
     */
    private void performUpgrade_H2_to_BdbV1() throws Exception {
        LOG.info("Migrating H2 database instance to BDB v1.");
        int targetVersion = 1;
        //The h2data directory will be within either the msw_data or the working directory
        List<Path> possiblePaths = ImmutableList.of(Paths.get("msw_data"), Paths.get("working"));
        // msw_data is checked before working, and the first directory that holds an h2data entry
        // wins.
        Optional<Path> possiblePath = possiblePaths.stream()
                .filter(Files::exists)
                .filter(Files::isDirectory)
                .filter(p -> Files.exists(p.resolve("h2data")))
                .findFirst();

        // Per-array collections are read only for devices the device manager knows now. Legacy
        // rows under any other array id are not copied.
        List<String> arrayIds = DeviceManagerFactory.getInstance().getDeviceManager().getDevices()
                .stream()
                .map(StorageDevice::getId)
                .collect(Collectors.toList());
        LOG.info("arrayIds = {}", arrayIds);

        if (possiblePath.isPresent()) {
            Path source = possiblePath.get();
            // Trace and temp files are removed before the legacy store is opened on this
            // directory.
            cleanupBeforeUpgrade(source);
            DataManagerFactory.init(source.toFile(), new Properties());
            try {
                long startTime = System.currentTimeMillis();
                // Closing the legacy manager can throw IOException, which is caught at the end of
                // this block. Any IOException that leaves this block skips the version assignment.
                try (DataManager legacyDataManager = DataManagerFactory.getInstance().getDataManager()) {
                    legacyDataManager.initialize();

                    List<String> objectGraphUpdateDevices = new ArrayList<>();
                    // key_value_data and counter_data are global rather than per array, so they
                    // are read under the fixed array id "0".
                    String keyValueArray = "0";
                    AtomicLong countKeyValue = new AtomicLong();
                    AtomicLong countKeyCounter = new AtomicLong();

                    String collection = "volume_tags";
                    // Each collection opens its own DataManagerV2 and closes it before the next
                    // collection starts.
                    try (DataManagerV2<VolumeTagKey, DBVolumeTagRecord> dataManager =
                                 getDataManager(VolumeTagKey.class, DBVolumeTagRecord.class);) {
                        // The catch sits outside the loop, so a read failure for one array skips
                        // the remaining arrays of this collection.
                        try {
                            for (String arrayId : arrayIds) {
                                AtomicLong count = new AtomicLong();
                                long tableStartTime = System.currentTimeMillis();
                                legacyDataManager.iterateRecords(arrayId, collection,
                                    VolumeMetadataItem[].class, true, (String id, VolumeMetadataItem[] data) -> {
                                    VolumeTagKey key = new VolumeTagKey(arrayId, id);
                                    DBVolumeTagRecord record = new DBVolumeTagRecord(key, Arrays.asList(data));
                                    LOG.debug("record to put in database={}", record);
                                    count.incrementAndGet();
                                    dataManager.putRecord(record);
                                    // One entry is added per migrated record, so an array with
                                    // several tagged volumes appears several times and gets that
                                    // many forced graph updates.
                                    objectGraphUpdateDevices.add(arrayId);
                                });
                                LOG.info("Migrated {} records from arrayId {} for collection={} in {}ms.",
                                        count.get(), arrayId, collection, System.currentTimeMillis() - tableStartTime);
                            }
                        } catch (DataManagerException dataException) {
                            LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collection);
                        }
                    }

                    collection = "key_value_data";
                    try (DataManagerV2<String, KeyValuePair> dataManager =
                            getDataManager(String.class, KeyValuePair.class);) {
                        try {
                            legacyDataManager.iterateRecords(keyValueArray, collection, String.class, true, (String id, String data) -> {
                                KeyValuePair record = new KeyValuePair(id, data);
                                LOG.debug("record to put in database={}", record);
                                countKeyValue.incrementAndGet();
                                dataManager.putRecord(record);
                            });
                        } catch (DataManagerException dataException) {
                            LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collection, dataException);
                        }
                    }

                    collection = "counter_data";
                    try (DataManagerV2<String, KeyValueCounter> dataManager =
                            getDataManager(String.class, KeyValueCounter.class);) {
                        try {
                            // Counters are stored in H2 as Integer values and wrapped in
                            // KeyValueCounter records.
                            legacyDataManager.iterateRecords(keyValueArray, collection, Integer.class, true, (String id, Integer data) -> {
                                KeyValueCounter record = new KeyValueCounter(id, data);
                                LOG.debug("record to put in database={}", record);
                                countKeyCounter.incrementAndGet();
                                dataManager.putRecord(record);
                            });
                        } catch (DataManagerException dataException) {
                            LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collection);
                        }
                    }

                    collection = "workloads";
                    try (DataManagerV2<String, WorkloadModel> dataManager =
                                 getDataManager(String.class, WorkloadModel.class);) {
                        try {
                            for (String arrayId: arrayIds) {
                                AtomicLong count = new AtomicLong();
                                long tableStartTime = System.currentTimeMillis();
                                legacyDataManager.iterateRecords(arrayId, collection, WorkloadModel.class, true, (id, data) -> {
                                    // The legacy workload has no array id, so it is stamped with
                                    // the array it was read under before the new record is built.
                                    data.setArrayId(arrayId);
                                    WorkloadModel record = new WorkloadModel(data, arrayId);
                                    LOG.debug("record to put in database={}", record);
                                    count.incrementAndGet();
                                    dataManager.putRecord(record);
                                });
                                LOG.info("Migrated {} records from arrayId {} for collection={} in {}ms.",
                                        count.get(), arrayId, collection, System.currentTimeMillis() - tableStartTime);
                            }
                        } catch (DataManagerException dataException) {
                            LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collection);
                        }
                    }

                    try (DataManagerV2<StatisticsKey, StatisticsRecord> dataManager =
                            getDataManager(StatisticsKey.class, StatisticsRecord.class);) {
                        // The statistics section is bracketed by this transaction: it is committed
                        // only after every queued write has finished, and a failed write skips the
                        // commit.
                        Transaction transaction = dataManager.withTransaction("Migrate stats records", null);
                        List<Future<?>> writes = new ArrayList<>();
                        try {
                            legacyDataManager.getCollections()
                                    .stream()
                                    .map(String::toLowerCase)
                                    .filter(name -> name.startsWith("hxstats"))
                                    .forEach(collectionName -> {
                                        try {
                                            for (String arrayId : arrayIds) {
                                                LOG.debug("Migrating data for systemId={}, collection={}.", arrayId, collectionName);
                                                long tableStartTime = System.currentTimeMillis();
                                                AtomicLong count = new AtomicLong();
                                                legacyDataManager.iterateRecords(arrayId, collectionName, HxStatsRecord.class, true, (id, data) -> {
                                                    count.incrementAndGet();
                                                    // The key combines array, stats type and collection
                                                    // time, so two samples with the same time in one
                                                    // collection map to the same key.
                                                    StatisticsKey key = new StatisticsKey(arrayId, HxStatsRecord.StatsType.from(collectionName), data.getCollectionTime());
                                                    // The lambda only queues the write. The expiration
                                                    // check and the put run on a pool thread, and each
                                                    // Future is kept so that failures can be rethrown
                                                    // below.
                                                    writes.add(pool.submit(() -> {
                                                        try {
                                                            long expirationTime = getStatsExpirationTime(data.getCollectionTime());
                                                            // Samples whose retention window ended before the
                                                            // migration began are dropped instead of being
                                                            // copied.
                                                            if (expirationTime > startTime) {
                                                                data.setKey(key);
                                                                StatisticsRecord record = new StatisticsRecord(key, data);
                                                                LOG.trace("record to put in database={}", record);
                                                                // OVERWRITE replaces any record already stored under
                                                                // the same key.
                                                                dataManager.putRecord(record, Put.OVERWRITE);
                                                            }
                                                        } catch (IOException writeException) {
                                                            LOG.warn("Failed to migrate record id={} collection={}", id, collectionName, writeException);
                                                        }
                                                    }));
                                                });
                                                LOG.info("Migrated {} records for systemId={}, collection={} in {}ms.",
                                                        count.get(), arrayId, collectionName, System.currentTimeMillis() - tableStartTime);
                                            }
                                        } catch (DataManagerException dataException) {
                                            LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collectionName, dataException);
                                        }
                                    });
                            // Waits for every submitted write and rethrows its failure, then polls
                            // once a second while any pool thread is still active, so the
                            // commit comes after those writes.
                            for (Future<?> write : writes) {
                                // An ExecutionException from a write propagates through
                                // performUpgrade's catch, so the version stays 0 and h2data is
                                // kept.
                                write.get();
                            }
                            while(pool.getActiveCount() > 0) {
                                LOG.info("Waiting for insertion tasks to complete.");
                                TimeUnit.SECONDS.sleep(1);
                            }
                            transaction.commit();
                        } finally {
                            transaction.abort();
                        }
                    }

                    try (DataManagerV2<LogRecordKey, LogRecord> dataManager =
                            getDataManager(LogRecordKey.class, LogRecord.class);) {
                        // Matches every lowercased collection name ending in "log". The matched
                        // name is passed to LoggerType.from to tag the record type.
                        legacyDataManager.getCollections()
                                .stream()
                            .map(String::toLowerCase)
                            .filter(name -> name.endsWith("log"))
                            .forEach(collectionName -> {
                                try {
                                    for (String arrayId : arrayIds) {
                                        LOG.debug("Migrating data for systemId={}, collection={}.", arrayId, collectionName);
                                        long tableStartTime = System.currentTimeMillis();
                                        AtomicLong count = new AtomicLong();
                                        legacyDataManager.iterateRecords(arrayId, collectionName, NetLoggerMessage.class, true, (id, data) -> {
                                            count.incrementAndGet();
                                            // Every migrated log record is keyed to controller A
                                            // and to the log entry's own timestamp in
                                            // milliseconds.
                                            LogRecordKey key = new LogRecordKey(arrayId, ControllerId.ctrlA, data.getLogRecord().getMillis());
                                            LogRecord record = new LogRecord(key, LoggerType.from(collectionName), data);
                                            LOG.trace("record to put in database={}", record);
                                            dataManager.putRecord(record);
                                        });
                                        LOG.info("Migrated {} records for systemId={}, collection={} in {}ms.",
                                                count.get(), arrayId, collectionName, System.currentTimeMillis() - tableStartTime);
                                    }
                                } catch (DataManagerException dataException) {
                                    LOG.warn("Unable to retrieve data from the legacy database for collection {}!", collectionName, dataException);
                                }
                            });
                    }

                    LOG.info("Migrated {} records for collection key_value_data", countKeyValue);
                    LOG.info("Migrated {} records for collection counter_data", countKeyCounter);

                    // Runs only after all collections are copied, so a device's graph update sees
                    // its migrated volume tags.
                    forceObjectGraphFetch(objectGraphUpdateDevices);

                    // Do not update the version if exceptions are thrown
                    currentDatabaseVersion = targetVersion;

                } catch (IOException ioException) {
                    // Reached when closing the legacy manager or a body step throws IOException.
                    // The version is not advanced, but h2data is still deleted below.
                    LOG.warn("Failure closing the H2 dataManager.", ioException);
                }
                LOG.info("Database upgrade took {}ms.", System.currentTimeMillis() - startTime);
            } finally {
                // The legacy factory is closed even when migration throws, which releases the H2
                // files before the directory delete.
                DataManagerFactory.close();
            }

            // now that the entire contents of this file have been collected, we can delete the entire directory
            // as you can't delete non-empty directories, this walks the whole tree in reverse so it deletes files
            // and nested directories before their parents
            Path h2Directory = source.resolve("h2data");
            // The version is already set by this point, so an IOException from this walk is logged
            // by performUpgrade while the returned version still reads 1.
            Files.walk(h2Directory).sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .peek(file -> LOG.info("Migration completed, removing {}.", file))
                    .forEach(file -> {
                        if (!file.delete()) {
                            LOG.warn("{} is locked. We'll remove it on shutdown.", file);
                            file.deleteOnExit();
                        }
                    });
        } else {
            LOG.info("Old database does not exist, updating database version.");
            // With no legacy data there is nothing to copy, so the store is treated as already at
            // version 1.
            currentDatabaseVersion = targetVersion;
        }
    }

    /** This method checks to see if the constant defining the database version is equal to the
     * current code version for this release. This is necessary to ensure that if someone
     * updates the codebase without updating the database it doesn't break everything.
     */
    private void checkDatabaseVersion() {
        if (currentDatabaseVersion != DATABASE_VERSION) {
            LOG.error("The current database version {} is not equal to the anticipated database version {}",
                    currentDatabaseVersion, DATABASE_VERSION);
        }
    }

    @Override
    public void close() {
        // Stops new submissions and waits up to 5 seconds for running and queued writes.
        // shutdownNow then cancels the rest and returns the queued tasks that never started, which
        // are counted in the warning.
        pool.shutdown();
        try {
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) {
                List<Runnable> tasks = pool.shutdownNow();
                LOG.warn("Pool shutdown timeout exceeded, {} tasks did not complete.", tasks.size());
            }
        } catch (InterruptedException e) {
            LOG.warn("Interrupted shutting down the pool.", e);
        }
    }

    /**
     * If the volume tags for a device are migrated over the object graph updates will not
     * be executed, so here we explicitly force the object graph update.
     */
    private void forceObjectGraphFetch(List<String> deviceIds) {
        // Each device is looked up again by id through the device manager and is sent one graph
        // update per list entry.
        for (String deviceId: deviceIds) {
            LOG.info("Forcing object graph update for device {}", deviceId);
        	StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice(deviceId);
            device.forceGraphUpdate();
        }
    }

    private <K, V> DataManagerV2<K, V> getDataManager(Class<K> keyClass, Class<V> valueClass) {
        // Each call builds a new DataManagerV2 for the given key and value types using the
        // redirection stub option. The caller closes it through try-with-resources.
        return DataManagerV2Factory.getInstance(keyClass, valueClass).withUseRedirectionStub().build();
    }

    /**
     * Removes the H2 trace and temp files before the migration.
     */
    private void cleanupBeforeUpgrade(Path source) {
        Path h2Directory = source.resolve("h2data");
        try {
            // Walks in reverse so that files come before their parent directories. A matching
            // directory is deleted only if it is already empty, and anything locked is deleted at
            // JVM exit.
            Files.walk(h2Directory).sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .filter(file -> {
                        // The match is case-insensitive and checks for a substring anywhere in the
                        // file or directory name.
                        String name = file.getName().toLowerCase();
                        //collect all trace files and temp files
                        return name.contains("temp") || name.contains("trace");
                    })
                    .peek(file -> LOG.info("Before DB migration, removing {}.", file))
                    .forEach(file -> {
                        if (!file.delete()) {
                            LOG.warn("{} is locked. We'll remove it on shutdown.", file);
                            file.deleteOnExit();
                        }
                    });
        } catch (IOException e) {
            // A walk failure does not stop the migration; it goes ahead with whatever files
            // remain.
            LOG.warn("Error caught attempting to walk h2data directory before migration", e);
        }
    }
}
