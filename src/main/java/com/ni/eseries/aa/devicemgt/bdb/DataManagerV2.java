/*
 * Declares the typed key/value contract over a Berkeley DB JE store, where values of type V are
 * addressed by a primary key of type PK. It offers point reads and writes, range deletes, counts,
 * and streaming over records, keys or secondary keys. Range methods take optional first and last
 * bounds plus an inclusive flag, and the secondary variants narrow the range through a
 * SecondaryLookup. Streaming methods pass the stream to a caller-supplied function and return that
 * function's result, not the stream.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.errorprone.annotations.MustBeClosed;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Put;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.TransactionConfig;
import com.sleepycat.je.WriteOptions;
import com.sleepycat.persist.EntityResult;

import java.util.Optional;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface that exposes the "get, set, delete" functionality of BerkeleyDB. Can be used directly
 * to insert, update or get key/value pairs.
 * @param <PK> primary key for the entity.
 * @param <V> value stored in the Berkeley Database.
 */
public interface DataManagerV2<PK, V> extends AutoCloseable{
    /**
     * Error Prone's MustBeClosed makes every caller close the returned transaction. The tag must
     * not be null, but cfg may be.
     */
    @MustBeClosed
    Transaction withTransaction(@Nonnull final String tag, @Nullable final TransactionConfig cfg);

    @MustBeClosed
    Transaction withTransaction(@Nonnull final String tag);

    long countRecords();

    <SK> long countRecords(SecondaryLookup<SK> secondary);

    void deleteRecord(PK primaryKey);

    long deleteRecords(@Nullable PK first, @Nullable PK last, boolean inclusive);

    long getNextSequence(String sequenceKey, int delta);

    <SK> long deleteRecords(SecondaryLookup<SK> secondary, @Nullable PK first, @Nullable PK last, boolean inclusive);

    Optional<V> getRecord(PK primaryKey);

    Optional<EntityResult<V>> getRecordDetail(PK primaryKey);

    void putRecord(V value);

    Optional<BdbOperationResult> putRecord(V value, Put putType);

    Optional<BdbOperationResult> putRecord(V value, Put putType, WriteOptions overrideDfl);

    <R> R streamRecords(@Nullable PK first, @Nullable PK last, boolean inclusive, Function<Stream<V>, R> f);

    <SK, R> R streamRecords(SecondaryLookup<SK> secondary, @Nullable PK first, @Nullable PK last, boolean inclusive, Function<Stream<V>, R> f);

    <R> R streamKeys(@Nullable PK first, @Nullable PK last, boolean inclusive, Function<Stream<PK>, R> f);

    <SK, R> R streamKeys(SecondaryLookup<SK> secondary, @Nullable PK first, @Nullable PK last, boolean inclusive, Function<Stream<PK>, R> f);

    <SK, R> R streamSecondaryKeys(Class<SK> skType, String skName, boolean lifo, Function<Stream<SK>, R> f);

    void truncate();

    ScheduledThreadPoolExecutor getDatabasePool();

    /**
     * Narrows AutoCloseable's throws Exception to DatabaseException, so callers using
     * try-with-resources need not catch a generic checked exception.
     */
    @Override
    void close() throws DatabaseException;
}
