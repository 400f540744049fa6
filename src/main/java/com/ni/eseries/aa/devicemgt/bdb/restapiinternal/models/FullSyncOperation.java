/*
 * Brings the alternate up to date with the local store for one value type, given the keys and
 * timestamps the alternate reports. execute first compares each reported key with the local record
 * and queues a put when the local copy is newer. It then scans local keys between the boundary
 * records and queues a put for every key the alternate did not report. Queued puts collect in one
 * BatchDatabaseOperation that batchSynchronization sends through a WriteRedirectionHandler each
 * time it fills, and execute sends whatever remains. The fluent setters must supply the boundary
 * records and flags before execute runs.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.google.common.annotations.VisibleForTesting;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionFactory;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionHandler;
import com.sleepycat.je.Put;
import com.sleepycat.je.WriteOptions;
import com.sleepycat.persist.EntityResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullSyncOperation<K, V extends StoredEntity<K>> implements DatabaseOperation<V> {
    private static final Logger LOG = LoggerFactory.getLogger(FullSyncOperation.class);
    /**
     * With a limit of 10, syncing 23 records sends batches of 10 and 10 from batchSynchronization
     * and the last 3 from the flush at the end of execute.
     */
    @VisibleForTesting
    public static final int MAX_BATCH_DATABASE_OPERATIONS = 10;

    private Class<K> primaryKeyClass;

    private Class<V> valueClass;

    /**
     * Boundary records supplied with the request; unless isFirst or isLast is set, their keys
     * bound the local key scan, and each one is stored locally if missing.
     */
    private V startingRecord;
    private V endingRecord;

    /**
     * When true, the matching bound passed to streamKeys is null instead of the boundary record's
     * key.
     */
    private boolean isFirst;
    private boolean isLast;

    /**
     * Keys with timestamps reported for the alternate; this must be non-null, because execute
     * streams it and toString reads its size.
     */
    private List<TimestampedKey<K>> availableObjects;

    public FullSyncOperation() {
    }

    public FullSyncOperation(Class<K> primaryKeyClass,
                             Class<V> valueClass,
                             List<TimestampedKey<K>> availableObjects) {
        this.primaryKeyClass = primaryKeyClass;
        this.valueClass = valueClass;
        this.availableObjects = availableObjects;
    }

    @Override
    public void execute(DataManagerV2 dataManager) {
        // A new handler is built on each call; the single batch object collects puts from both
        // passes and is reused after each send, since it is cleared rather than replaced.
        WriteRedirectionHandler<K, V> handler = WriteRedirectionFactory.getInstance(primaryKeyClass, valueClass).build();
        long startTime = System.currentTimeMillis();
        BatchDatabaseOperation batchDatabaseOperation = new BatchDatabaseOperation<>(valueClass);

        LOG.debug("starting full sync. available object={}", availableObjects);

        // Orchestration for updated objects.
        long updatedRecordCount = availableObjects
                .stream()
                .map(entry -> {
                    // Only a local record strictly newer than the reported timestamp is queued:
                    // local 200 against reported 150 is sent, 150 against 150 is not, and a key
                    // missing locally gives an empty Optional and is skipped. count() drives the
                    // pipeline, so queuing happens as a side effect of counting.
                    java.util.Optional<EntityResult<V>> optional = dataManager.getRecordDetail(entry.getKey());
                    return optional
                            .filter(v -> v.value().getTimeStamp() > entry.getTimeStamp());
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .peek(entityResult -> batchSynchronization(batchDatabaseOperation, handler, entityResult))
                .count();

        // Orchestration for new objects created since the alternate was last synchronized.
        K startingPoint;
        K endingPoint;
        // An empty report leaves both bounds null; otherwise both boundary records must be
        // non-null even when isFirst or isLast is set, because their keys are read below in either
        // case.
        if (!availableObjects.isEmpty()) {
            startingPoint = isFirst ? null : startingRecord.getKey();
            endingPoint = isLast ? null : endingRecord.getKey();

            // Store the boundary records locally if they are missing.
            Optional<Object> record = dataManager.getRecord(startingRecord.getKey());

            // Storing missing boundary records here means both boundary keys exist locally before
            // the scan below begins.
            if(record.isEmpty()){
                dataManager.putRecord(startingRecord);
            }

            record = dataManager.getRecord(endingRecord.getKey());

            if(record.isEmpty()){
                dataManager.putRecord(endingRecord);
            }

        } else {
            startingPoint = null;
            endingPoint = null;
        }

        // A set of the reported keys gives constant-time membership checks during the scan.
        var alternateControllerKeys = availableObjects
                .stream()
                .map(TimestampedKey::getKey)
                .collect(Collectors.toSet());

        var pushMissingRecordsToAlt = new Function<Stream<K>, Long>() {
            @Override
            public Long apply(Stream<K> kStream) {
                // Each local key the alternate did not report is fetched and queued; a key whose
                // record is gone by the time of the fetch is still counted but not queued.
                return kStream.filter(key -> !alternateControllerKeys.contains(key))
                        .peek(key -> {

                            LOG.debug("Sending a missing record of type={}, key={} over to the alt.",
                                    valueClass.getSimpleName(),
                                    key);

                            Optional<EntityResult<V>> optional = dataManager.getRecordDetail(key);
                            optional.ifPresent(entityResult -> batchSynchronization(batchDatabaseOperation, handler, entityResult));
                        })
                        .count();
            }
        };

        // The value returned here is logged below as the count of newly created records.
        long newRecordCount = (long) dataManager.streamKeys(startingPoint, endingPoint, false, pushMissingRecordsToAlt);

        // If there are any remaining operations that have been batched, send those over.
        if (batchDatabaseOperation.getDatabaseOperationCount() > 0) {
            LOG.debug("Sending batch operation, class: {}, count: {}", valueClass.getSimpleName(),
                    batchDatabaseOperation.getDatabaseOperationCount());

            // Sending and then clearing mirrors batchSynchronization; without this flush, a final
            // partial batch of fewer than 10 puts would never be sent.
            handler.sendOperation(batchDatabaseOperation);
            batchDatabaseOperation.clearList();
        }

        LOG.info("Synchronized updated record count:{} newly created record count {} " +
                "|| of type={} with the alternate in {} ms",
                updatedRecordCount,
                newRecordCount,
                valueClass.getSimpleName(),
                System.currentTimeMillis() - startTime);
    }

    public Class<K> getPrimaryKeyClass() {
        return primaryKeyClass;
    }

    public FullSyncOperation<K, V> setPrimaryKeyClass(Class<K> primaryKeyClass) {
        this.primaryKeyClass = primaryKeyClass;
        return this;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    public FullSyncOperation<K, V> setValueClass(Class<V> valueClass) {
        this.valueClass = valueClass;
        return this;
    }

    public V getStartingRecord() {
        return startingRecord;
    }

    public FullSyncOperation<K, V> setStartingRecord(V startingRecord) {
        this.startingRecord = startingRecord;
        return this;
    }

    public V getEndingRecord() {
        return endingRecord;
    }

    public FullSyncOperation<K, V> setEndingRecord(V endingRecord) {
        this.endingRecord = endingRecord;
        return this;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public FullSyncOperation<K, V> setFirst(boolean first) {
        isFirst = first;
        return this;
    }

    public boolean isLast() {
        return isLast;
    }

    public FullSyncOperation<K, V> setLast(boolean last) {
        isLast = last;
        return this;
    }

    /**
     * Batches the database operation such that they can all be sent over to the alternate controller
     * through one message.
     *
     * @param batchDatabaseOperation the object that contains the batched messages
     * @param handler                the handler to send the database operation with
     * @param entityResult           data that will be used to send over to the alternate.
     */
    private void batchSynchronization(BatchDatabaseOperation<V> batchDatabaseOperation,
                                      WriteRedirectionHandler<K, V> handler,
                                      EntityResult<V> entityResult) {

        // Create a PutRecordOperation for the object.
        DatabaseOperation<V> recordOperation = new PutRecordOperation<>(
                valueClass,
                entityResult.value(), // data
                // keep the local expiration time of the record
                new WriteOptions().setExpirationTime(entityResult.result().getExpirationTime(), null)
                        .setUpdateTTL(true),
                Put.OVERWRITE);

        // Add the put record operation into the batched operations.
        batchDatabaseOperation.addDatabaseOperation(recordOperation);

        // Only send if limit is reached.
        if (batchDatabaseOperation.getDatabaseOperationCount() >= MAX_BATCH_DATABASE_OPERATIONS) {
            // Because the check uses >= and the batch is cleared after every send, the batch never
            // grows past the limit.
            LOG.debug("Sending batch operation, class: {}, count: {}", valueClass.getSimpleName(),
                    batchDatabaseOperation.getDatabaseOperationCount());

            handler.sendOperation(batchDatabaseOperation);
            batchDatabaseOperation.clearList();
        }
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.pullRecords;
    }

    @Override
    public String toString() {
        return "FullSyncOperation{" +
                "primaryKeyClass=" + primaryKeyClass +
                ", valueClass=" + valueClass +
                ", startingRecord=" + startingRecord +
                ", endingRecord=" + endingRecord +
                ", isFirst=" + isFirst +
                ", isLast=" + isLast +
                ", availableObjectsSize=" + availableObjects.size() +
                '}';
    }
}
