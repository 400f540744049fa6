package com.ni.eseries.aa.devicemgt.datamgr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;

import java.io.Closeable;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * The DataManager provides the database interface.
 */
public interface DataManager extends Closeable {

    /**
     * Unchecked carrier for a checked exception thrown inside callAsync, so it can leave a
     * Supplier lambda. The original exception is kept as the cause. The constructor is
     * package-private, so only this package can create it.
     */
    public static class WrappedExecutionException extends RuntimeException {
        WrappedExecutionException(Throwable e) {
            super(e);
        }
    }

    /**
     * Stores a record for an entity.
     *
     * @param <K>    The record key type.
     * @param <V>    The record data type.
     * @param table  The DB table.
     * @param entity The entity id for which to store record.
     * @param key    The record key.
     * @param data   The record data to store.
     * @throws DataManagerException An exception occurred storing record.
     */
    <K, V> void putRecord(String table, String entity, K key, V data)
            throws DataManagerException;

    /**
     * Stores a record for an entity.
     *
     * @param <K>    The record key type.
     * @param <V>    The record data type.
     * @param table  The DB table.
     * @param entity The entity id for which to store record.
     * @param key    The record key.
     * @param data   The record data to store.
     * @throws DataManagerException An exception occurred storing record.
     */
    <K, V> void putRecordOnly(String table, String entity, K key, V data)
            throws DataManagerException;

    /**
     * Deletes the range of records from fromKey (inclusive) to toKey (exclusive)
     * for an entity.
     * <p>
     * If the toKey is less than the fromKey, then function takes no action.
     *
     * @param table   The DB table.
     * @param entity  The entity id.
     * @param fromKey The starting key (inclusive).
     * @param toKey   The ending key (exclusive).
     * @param <K>     The record key type.
     * @throws DataManagerException An exception occurred deleting records.
     */
    <K> void deleteRecords(String table, String entity, K fromKey, K toKey)
            throws DataManagerException;

    /**
     * Deletes the range of records from fromKey to toKey for an entity.
     * <p>
     * If the toKey is less than the fromKey, then function takes no action.
     *
     * @param table        The DB table.
     * @param entity       The entity id.
     * @param fromKey      The starting key.
     * @param fromInclusive <code>true</code> if starting key is inclusive.
     * @param toKey        The ending key.
     * @param toInclusive  <code>true</code> if ending key is inclusive.
     * @param <K>          The key type.
     * @throws DataManagerException An exception occurred deleting records.
     */
    <K> void deleteRecords(String table, String entity, K fromKey,
                           boolean fromInclusive, K toKey, boolean toInclusive)
            throws DataManagerException;

    /**
     * Deletes a single record for a entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param key    The record key to delete.
     * @throws DataManagerException An exception occurred deleting record.
     */
    <K> void deleteRecord(String table, String entity, K key)
            throws DataManagerException;

    /**
     * Iterates over records of an entity calling a provided callback function for
     * each record.
     *
     * @param table     The DB table.
     * @param entity    The entity id.
     * @param fromKey   The starting record key, or <code>null</code> if starting
     *                  from the beginning.
     * @param toKey     The ending record key, or <code>null</code> if iterating
     *                  until the end.
     * @param clazz     The record data class.
     * @param ascending <code>true</code> if iterating in ascending order.
     * @param callback  The function to call for each key and record.
     * @param <K>       The record key type.
     * @param <V>       The record data type.
     * @throws DataManagerException An exception occurred iterating over records.
     */
    <K, V> void iterateRecords(String table, String entity, K fromKey, K toKey,
                               Class<V> clazz, boolean ascending,
                               RecordIteratorCallback<K, V> callback) throws DataManagerException;

    /**
     * Iterates over all records of an entity calling a provided callback function
     * for each record.
     *
     * @param table     The DB table.
     * @param entity    The entity id.
     * @param clazz     The record data class.
     * @param ascending <code>true</code> if iterating in ascending order.
     * @param callback  The function to call for each key and record.
     * @param <K>       The record key type.
     * @param <V>       The record data type.
     * @throws DataManagerException An exception occurred iterating over records.
     */
    <K, V> void iterateRecords(String table, String entity, Class<V> clazz,
                               boolean ascending, RecordIteratorCallback<K, V> callback)
            throws DataManagerException;

    /**
     * Finds the record that is sequentially before the given record key.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param key    The record key.
     * @param <K>    The record key type.
     * @param clazz  The record object class.
     * @param <V>    The record object type.
     * @return The found record object.
     * @throws DataManagerException An exception occurred.
     */
    <K, V> V findPreviousRecord(String table, String entity, K key, Class<V> clazz)
            throws DataManagerException;

    /**
     * Finds the last record for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param <V>    The record data type.
     * @param clazz  The record data class.
     * @return The last record.
     * @throws DataManagerException An exception occurred finding last record.
     */
    @Nullable
    <V> V findLastRecord(String table, String entity, Class<V> clazz) throws DataManagerException;

    /**
     * Find the list of entity ids contained in a table.
     * @param table The DB table.
     * @return The entity IDs.
     * @throws DataManagerException An exception occurred getting IDs.
     */
    List<String> findSystemIds(String table) throws DataManagerException;

    /**
     * Finds the first record for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param <V>    The record data type.
     * @param clazz  The record data class.
     * @return The first record.
     * @throws DataManagerException An exception occurred finding first record.
     */
    @Nullable
    <V> V findFirstRecord(String table, String entity, Class<V> clazz) throws DataManagerException;

    /**
     * Finds the first record ID for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param <K>    The record key type.
     * @return The first record ID.
     * @throws DataManagerException An exception occurred finding first record ID.
     */
    @Nullable
    <K> K findFirstId(String table, String entity) throws DataManagerException;

    /**
     * Finds the last record ID for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param <K>    The record key type.
     * @return The last record ID.
     * @throws DataManagerException An exception occurred finding last record ID.
     */
    @Nullable
    <K> K findLastId(String table, String entity) throws DataManagerException;

    <K extends Comparable> SortedSet<K> findLastIds(String table, String system, int count) throws DataManagerException;

    /**
     * Determines if a record is present for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param key    The record key to check.
     * @param <K>    The record key type.
     * @return <code>true</code> if record is present for the entity.
     * @throws DataManagerException An exception occurred determining if record is present.
     */
    <K> boolean isRecordPresent(String table, String entity, K key)
            throws DataManagerException;

    /**
     * Iterates over entity's record IDs calling a provided callback function
     * for each record.
     *
     * @param table    The DB table.
     * @param entity   The entity id.
     * @param callback The function to call for each key and record.
     * @param <K>      The key type.
     * @throws DataManagerException An exception occurred.
     */
    <K> void iterateAllRecordIds(String table, String entity,
                                 RecordIdIteratorCallback<K> callback) throws DataManagerException;

    /**
     * Get a single record for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @param key    The record key.
     * @param <K>    The record key type.
     * @param <V>    The record data type.
     * @param clazz  The record data class.
     * @return The found record or <code>null</code> if not found.
     * @throws DataManagerException An exception occurred finding record.
     */
    <K, V> V findRecord(String table, String entity, K key, Class<V> clazz)
            throws DataManagerException;

    /**
     * Get the number of records in a table for an entity.
     *
     * @param table  The DB table.
     * @param entity The entity id.
     * @return The number of records in the table.
     * @throws DataManagerException An exception occurred finding the number of
     *                       records.
     */
    int count(String table, String entity) throws DataManagerException;

    /**
     * Closes the DataManager Database.
     */
    void shutdown();

    /**
     * Exposed for tests; shutdown() is the documented way to close the database.
     */
    @VisibleForTesting
    void shutdownForTest();

    /**
     * Initializes the database.
     *
     * @throws DataManagerException An exception occurred initializing the database.
     */
    void initialize() throws DataManagerException;

    /**
     * Guava's ImmutableList, so callers cannot add to or remove from the returned list.
     */
    ImmutableList<String> getCollections();

    /**
     * The result is a SortedMap keyed by Long, so entries come back in ascending key order
     * whatever order they were stored in.
     */
    SortedMap<Long, MelEntry> getMelEntries(String systemId, long start, long end, Set<EventPriority> priorities) throws DataManagerException;

    /**
     * All entries in the collection are stored under the one systemId given.
     */
    void putMelEntries(String systemId, Collection<MelEntry> entries) throws DataManagerException;

    /**
     * callAsync submits its work to this executor. If the pool rejects the task, for example after
     * it has been shut down, the submission itself throws instead of returning a future.
     */
    ScheduledExecutorService getDbPool();


    /**
     * Runs the supplier off the caller's thread and returns a future of its result. Unchecked
     * exceptions keep their type. Checked ones arrive wrapped in WrappedExecutionException. In
     * both cases the future completes exceptionally rather than the call throwing.
     */
    default <T> CompletableFuture<T> callAsync(Supplier<T> supplier) {
        // Uses the database pool, not the common fork-join pool, so database work stays on the
        // executor this manager owns.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return supplier.get();
            } catch (Exception e) {
                // Rethrows RuntimeExceptions unchanged, so callers can still match on their own
                // types. Errors are not caught at all and also pass through as they are.
                Throwables.propagateIfPossible(e);
                // Only checked exceptions reach this line. Wrapping them keeps the lambda within
                // Supplier's signature. Callers must unwrap the cause to see the original.
                throw new WrappedExecutionException(e);
            }
        }, getDbPool());
    }

    /**
     * Each request names a table, a push flag and an optional record id. A request built with the
     * two-argument ReplicationRequest constructor has a null record id.
     */
    void startSync(Collection<ReplicationRequest> replicationRequests);
}
