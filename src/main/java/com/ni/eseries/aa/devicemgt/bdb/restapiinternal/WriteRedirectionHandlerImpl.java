/*
 * Forwards database writes to an alternate cluster as serialized operations published on the
 * alternate message broker. Each public method wraps its arguments in a DatabaseOperation and
 * hands it to sendToAlternate, which serializes it with Smile and publishes it. sendToAlternate
 * retries while the broker signals flow control and throws ConnectException on any other status
 * that is not success. The write methods catch and log these failures, and the delete methods also
 * store the failed operation as a DeferredDatabaseOperation when preserveFailedOps is set.
 * fullSynchronization first replays those stored operations for the entity class and purges them
 * when all succeed, then sends the keys and timestamps of the local records in chunks.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.SerializedEntity;
import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.ni.eseries.aa.devicemgt.bdb.model.DeferredDatabaseOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteRecordOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteRecordsOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteSecondaryKeyOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.FullSyncOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.PutRecordOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.TimestampedKey;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.TruncateOperation;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.utils.SmileUtility;
import com.sleepycat.je.Put;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.WriteOptions;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to forward write operations onto an Alternate Cluster via the alternate Message Broker.
 */
@SuppressWarnings("WeakerAccess")
public class WriteRedirectionHandlerImpl<PK, V> implements WriteRedirectionHandler<PK, V> {

    private final Class<PK> primaryKeyClass;
    private final Class<V> valueClass;
    /**
     * Only the three delete methods consult this flag; failures in put, truncate and sendOperation
     * are only logged.
     */
    private final boolean preserveFailedOps;
    private static final Logger LOG = LoggerFactory.getLogger(WriteRedirectionHandlerImpl.class);

    /**
     * Number of keys per FullSyncOperation: 12,000 records are sent as chunks of 5,000, 5,000 and
     * 2,000.
     */
    private static final int FULL_SYNC_CHUNK_SIZE = 5000;
    /**
     * With a 250 ms pause and a 10 s budget, a broker that keeps signalling flow control gets
     * about 41 publish attempts, if each publish returns at once.
     */
    private static final long FLOW_CONTROL_RETRY_DELAY = 250L;
    private static final long FLOW_CONTROL_TIMEOUT = 10000L;

    WriteRedirectionHandlerImpl(Class<PK> primaryKeyClass, Class<V> valueClass, boolean preserveFailedOps) {
        this.primaryKeyClass = primaryKeyClass;
        this.valueClass = valueClass;
        this.preserveFailedOps = preserveFailedOps;
    }

    /**
     * A failed put is logged and dropped, whatever preserveFailedOps says; a ConnectException,
     * meaning the broker did not accept the message, is logged without a stack trace.
     */
    @Override
    public void putRecord(final V entity, Put mode, final WriteOptions options) {
        final DatabaseOperation<V> operation = new PutRecordOperation<>(this.valueClass, entity, options, mode);

        try {
            this.sendToAlternate(operation);
        } catch (final ConnectException e) {
            LOG.warn("Failed to put record={} into alternate database: {}", entity, e.getMessage());
        } catch (Exception e) {
            LOG.warn("Failed to put record={} into alternate database.", entity, e);
        }
    }

    @Override
    public void truncate() {
        final DatabaseOperation<V> operation = new TruncateOperation<>(this.valueClass);

        try {
            this.sendToAlternate(operation);
        } catch (final ConnectException e) {
            LOG.warn("Failed to truncate alternate database valueClass={}: {}", this.valueClass.getName(), e.getMessage());
        } catch (Exception e) {
            // Unlike the other methods, this branch logs neither the exception nor its message.
            LOG.warn("Failed to truncate alternate database valueClass={}", this.valueClass.getName());
        }
    }

    @Override
    public void deleteRecord(PK key) {
        final DatabaseOperation operation = new DeleteRecordOperation<>(this.valueClass, key);
        try {
            this.sendToAlternate(operation);
            LOG.debug("Successfully deleted key={}", key);
        } catch (final ConnectException e) {
            LOG.warn("Failed to delete database key={} on alternate database: {}.", key, e.getMessage());
            // Any exception thrown while preserving the operation escapes this catch block and
            // reaches the caller.
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        } catch (Exception e) {
            LOG.warn("Failed to delete database key={} on alternate database", key, e);
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        }
    }

    @Override
    public void deleteRecords(@Nullable PK start, @Nullable PK end, boolean inclusive) {
        final DatabaseOperation operation =
                new DeleteRecordsOperation<>(this.valueClass, start, end, inclusive);
        try {
            this.sendToAlternate(operation);
        } catch (final ConnectException e) {
            LOG.warn("Failed to delete on alternate database with database keys start={}, end={}, valueClass={}: {}",
                    start, end, this.valueClass, e.getMessage());
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        } catch (Exception e) {
            LOG.warn("Failed to delete on alternate database with database keys start={}, end={}, valueClass={}",
                    start, end, this.valueClass, e);
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        }
    }

    /**
     * Opens a data manager for deferred operations for this one write and closes it again through
     * try-with-resources. The record is built from the current time and this handler's value
     * class; fullSynchronization later picks deferred records by their deleted type and timestamp
     * before replaying them.
     */
    private void preserveFailedOperation(DatabaseOperation operation) {
        try (DataManagerV2<Long, DeferredDatabaseOperation> dataManager =
                     DataManagerV2Factory.getInstance(Long.class, DeferredDatabaseOperation.class)
                             .withUseRedirectionStub()
                             .build()) {
            final DeferredDatabaseOperation record =
                    new DeferredDatabaseOperation(System.currentTimeMillis(), this.valueClass);
            record.setValue(operation);
            dataManager.putRecord(record);
            LOG.info("Preserving a failed operation of type={} for later processing.", operation.getClass().getSimpleName());
        }
    }

    /**
     * Same failure handling as the range delete, with the secondary lookup carried in the
     * operation.
     */
    @Override
    public <SK> void deleteRecords(SecondaryLookup<SK> lookup, @Nullable PK start, @Nullable PK end, boolean inclusive) {
        final DatabaseOperation operation =
                new DeleteSecondaryKeyOperation<>(this.valueClass, lookup, start, end, inclusive);
        try {
            this.sendToAlternate(operation);
        } catch (final ConnectException e) {
            LOG.warn("Failed to delete on alternate database with database keys start={}, end={}, lookup={}, valueClass={}: {}",
                    start, end, lookup, this.valueClass, e.getMessage());
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        } catch (Exception e) {
            LOG.warn("Failed to delete on alternate database with database keys start={}, end={}, lookup={}, valueClass={}",
                    start, end, lookup, this.valueClass, e);
            if (this.preserveFailedOps) {
                this.preserveFailedOperation(operation);
            }
        }
    }

    /**
     * Counts calls to sendOperation, failed ones included, and is read only by the debug log; each
     * handler instance keeps its own count.
     */
    private int count = 0;

    /**
     * @see WriteRedirectionHandler#sendOperation(DatabaseOperation)
     */
    @Override
    public void sendOperation(final DatabaseOperation<V> databaseOperation) {
        try {
            LOG.debug("count = {}", count);
            count++;
            this.sendToAlternate(databaseOperation);
        } catch (final ConnectException e) {
            LOG.warn("Failed to send over database operation to the alternate database with database type {} and value class {}: {}",
                    databaseOperation.operationType(), databaseOperation.getValueClass(), e.getMessage());
        } catch (Exception e) {
            LOG.warn("Failed to send over database operation to the alternate database with database type {} and value class {}",
                    databaseOperation.operationType(), databaseOperation.getValueClass(), e);
        }
    }

    /**
     * @see WriteRedirectionHandler#fullSynchronization(Class)
     */
    @Override
    public <SE extends StoredEntity<PK>> void fullSynchronization(final Class<SE> valueClass) throws Exception {
        // The start time is taken before anything runs, so only deferred operations stamped at or
        // before it can be purged, and ones preserved while the sync runs stay for the next sync.
        // Exceptions from opening or streaming the stores propagate, but send failures do not.
        final long startTimestamp = System.currentTimeMillis();
        LOG.info("Full synchronization starting, type: {}", valueClass.getSimpleName());

        try (final DataManagerV2<PK, SE> dataManager = DataManagerV2Factory
                .getInstance(this.primaryKeyClass, valueClass)
                .build()) {

            //
            // Process deferred delete operations first
            //
            try (final DataManagerV2<Long, DeferredDatabaseOperation> deletedDataManager =
                         DataManagerV2Factory.getInstance(Long.class, DeferredDatabaseOperation.class)
                                 .withUseRedirectionStub()
                                 .build()) {

                // Shared across the stream callback; a single failed replay leaves it false and
                // skips the purge.
                final AtomicBoolean operationSuccessful = new AtomicBoolean(true);
                deletedDataManager.streamRecords(null, null, false, stream -> {
                    // Lambdas cannot assign captured locals, so the counters are atomic holders.
                    final AtomicInteger successful = new AtomicInteger(0);
                    final AtomicInteger failed = new AtomicInteger(0);

                    // Process the delete operations for this entity
                    stream.filter(record -> record.getDeletedType().equals(valueClass.getCanonicalName()))
                            .map(SerializedEntity::getValue)
                            .forEach(record -> {
                                // Each matching deferred operation is sent on its own; a failure
                                // is counted and the loop goes on to the next one.
                                try {
                                    this.sendToAlternate(record);
                                    successful.incrementAndGet();
                                } catch (Exception e) {
                                    LOG.warn("A delete operation failed to process successfully on alternate!");
                                    operationSuccessful.set(false);
                                    failed.incrementAndGet();
                                }
                            });

                    LOG.info("Processed deferred operations, type: {}, successful: {}, failed: {}",
                            valueClass.getSimpleName(), successful.get(), failed.get());

                    return null;
                });

                // All or nothing: if even one replay failed, every deferred operation for this
                // type is kept, and the successful ones are sent again on the next sync.
                if (operationSuccessful.get()) {

                    // Remove the transactions of deleted records that were sent over
                    final Transaction transaction = deletedDataManager.withTransaction("purgeDeletions");

                    try {
                        // The stream is read a second time with the same type filter plus the
                        // start time limit. count is the terminal step that drives the pipeline,
                        // so peek deletes each matching key and the total is the number removed.
                        final long deletedTransactions = deletedDataManager.streamRecords(null, null, false, stream ->
                                stream.filter(record -> record.getDeletedType().equals(valueClass.getCanonicalName()))
                                        .filter(record -> record.getTimeStamp() <= startTimestamp)
                                        .map(DeferredDatabaseOperation::getKey)
                                        .peek(deletedDataManager::deleteRecord)
                                        .count()
                        );

                        transaction.commit();
                        LOG.debug("Removed {} preserved push delete transactions for {}.", deletedTransactions, valueClass);
                    } finally {
                        // Commit is reached only when the whole stream completes; an exception
                        // before that point leaves it to this finally block to abort the
                        // transaction.
                        transaction.abort();
                    }
                }
            }

            //
            // Process active database records
            // - note that a failure during processing may result in partial synchronization on alternate!
            //
            dataManager.streamRecords(null, null, false, stream -> {
                // Keys are gathered through a spliterator so that the loop learns the stream has
                // ended on the same pass that flushes the final chunk, which lets that chunk be
                // marked as last.
                final Spliterator<SE> split = stream.spliterator();
                final List<TimestampedKey<PK>> chunkList = new ArrayList<>(WriteRedirectionHandlerImpl.FULL_SYNC_CHUNK_SIZE);
                int chunkNumber = 1;
                final AtomicReference<SE> startingRecord = new AtomicReference<>();
                final AtomicReference<SE> lastRecord = new AtomicReference<>();

                boolean hasNext = true;
                while (hasNext) {
                    hasNext = split.tryAdvance(record -> {
                        // An empty list means this record opens a new chunk, so it becomes the
                        // chunk's starting record.
                        if (chunkList.isEmpty()) {
                            startingRecord.set(record);
                        }
                        lastRecord.set(record);
                        chunkList.add(new TimestampedKey<>(record.getKey(), record.getTimeStamp()));
                    });

                    // A chunk is sent when it reaches 5,000 keys or when the stream ends. With
                    // exactly 10,000 records, chunks 1 and 2 go out full and not marked last. Then
                    // tryAdvance returns false with the list empty, and a third chunk of zero keys
                    // is sent with the last flag and the previous chunk's starting and ending
                    // records. With no records at all, one empty chunk goes out flagged both first
                    // and last.
                    if (!hasNext || chunkList.size() >= WriteRedirectionHandlerImpl.FULL_SYNC_CHUNK_SIZE) {
                        // The operation is given the live chunk list; the list is cleared only
                        // after sendToAlternate has serialized it, so reusing the list for the
                        // next chunk does not change what was published.
                        final FullSyncOperation<PK, SE> operation =
                                new FullSyncOperation<>(this.primaryKeyClass, valueClass, chunkList);

                        LOG.debug("Sending full sync chunk {} size of {} is last {}", chunkNumber, chunkList.size(), !hasNext);
                        operation.setStartingRecord(startingRecord.get());
                        operation.setEndingRecord(lastRecord.get());
                        if (chunkNumber == 1) {
                            operation.setFirst(true);
                        }
                        if (!hasNext) {
                            operation.setLast(true);
                        }

                        // Send the chunk of record keys to alternate
                        // - a failed chunk is logged and processing continues with the next chunk
                        try {
                            // A failed chunk is not retried, so the alternate can receive later
                            // chunks, including the last one, without this one.
                            this.sendToAlternate(operation);
                        } catch (final ConnectException e) {
                            LOG.warn("Error when attempting to send chunk to alternate: {}", e.getMessage());
                        } catch (final Exception e) {
                            LOG.warn("Error when attempting to send chunk to alternate.", e);
                        }

                        // Reset the chunk list
                        chunkList.clear();
                        chunkNumber++;
                    }
                }

                return null;
            });
        }
    }


    /**
     * Fetches the broker client on every call; the connected state is only logged and does not
     * stop the publish attempt. The operation is serialized once, and the same serialized data is
     * reused for every retry.
     */
    private void sendToAlternate(final DatabaseOperation operation) throws Exception {
        final AltMessageBrokerClient messageBroker = ClusterManagerFactory.getAltMessageBrokerClient();
        final boolean connected = messageBroker.isConnected();
        LOG.debug("Sending replication operation, type: {}, class: {}, connected: {}",
                operation.operationType(), operation.getValueClass().getSimpleName(), connected);

        final Serializable data = SmileUtility.serializeObject(operation);
        final long startTime = System.currentTimeMillis();
        int tryCount = 0;

        AltMessageBrokerClient.PublishStatus status;
        do {
            tryCount += 1;
            // Flow control is the only status that is retried; any other status ends the loop at
            // once.
            status = messageBroker.publishMessage("databasereplication", data);

            // Delay retry on Flow Control
            if (status == AltMessageBrokerClient.PublishStatus.flowControl) {
                // The budget is checked before sleeping, so a flow-controlled publish at or past
                // 10 s ends the loop without a further pause.
                if (System.currentTimeMillis() - startTime >= WriteRedirectionHandlerImpl.FLOW_CONTROL_TIMEOUT) {
                    break;
                }
                Thread.sleep(WriteRedirectionHandlerImpl.FLOW_CONTROL_RETRY_DELAY);
            }
        } while (status == AltMessageBrokerClient.PublishStatus.flowControl);


        // Both the timed-out flow control case and any other failure end here as ConnectException,
        // which callers catch apart from other exceptions so they can log only its message.
        if (status != AltMessageBrokerClient.PublishStatus.successful) {
            LOG.warn("Error publishing replication operation, type: {}, class: {}, status: {}, tryCount: {}, elapsed: {}",
                    operation.operationType(), operation.getValueClass().getSimpleName(), status.name(), tryCount,
                    System.currentTimeMillis() - startTime);
            throw new ConnectException("Message not delivered to alt broker, status: " + status.name());
        } else {
            LOG.debug("Completed publish replication operation, type: {}, class: {}, status: {}, tryCount: {}, elapsed: {}",
                    operation.operationType(), operation.getValueClass().getSimpleName(), status.name(), tryCount,
                    System.currentTimeMillis() - startTime);
        }
    }

}
