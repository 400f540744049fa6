/*
 * Stores and queries entities of one value class in a Berkeley DB JE entity store, looked up by
 * name from a DatabaseManager, through its primary index or a secondary index picked by a
 * SecondaryLookup. Reads and single-record writes run in the transaction last opened by
 * withTransaction while it is still valid, and otherwise with no transaction. Range deletes and
 * truncates open their own transactions. Each successful write is then repeated on the
 * WriteRedirectionHandler. Failures go through the DataManagerErrorHandler, and once close is
 * called every further store access throws IllegalStateException.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.errorprone.annotations.MustBeClosed;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionHandler;
import com.sleepycat.je.CacheMode;
import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Get;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.Put;
import com.sleepycat.je.ReadOptions;
import com.sleepycat.je.SecondaryIntegrityException;
import com.sleepycat.je.Sequence;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.TransactionConfig;
import com.sleepycat.je.WriteOptions;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityIndex;
import com.sleepycat.persist.EntityResult;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.SecondaryIndex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.WillCloseWhenClosed;
import javax.annotation.WillNotClose;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A DataManagerImpl implements the {@link DataManagerV2} interface on top of a bdb-je entity store.
 *
 * @param <PK> The Primary Key class
 * @param <V> The value class that represents each database entry
 */
public class DataManagerImpl<PK, V> implements DataManagerV2<PK, V>, DataManagerMXBean {

  private static final Logger LOG = LoggerFactory.getLogger(DataManagerImpl.class);
  private final Class<PK> primaryKeyClass;
  private final Class<V> valueClass;
  private final WriteOptions defaultWriteOptions;
  private final ReadOptions defaultReadOptions;
  private final CursorConfig defaultCursorConfig;
  /**
   * Transactions opened by withTransaction, kept so close can abort any that were left open;
   * finished ones are pruned each time a new one begins.
   */
  private final Set<Transaction> transactions = new HashSet<>();
  private final DatabaseManager databaseManager;
  private final WriteRedirectionHandler<PK, V> writeRedirectionHandler;
  /**
   * Set by close and checked by getEntityStore, so every operation after close fails instead of
   * reaching the store.
   */
  private boolean closed;
  /**
   * Handed back by getDatabasePool; this class never shuts it down.
   */
  private final ScheduledThreadPoolExecutor pool;
  private final DataManagerErrorHandler errorHandler;
  private final String entityStoreName;

  DataManagerImpl(DatabaseManagerFactory databaseManagerFactory,
      @WillNotClose ScheduledThreadPoolExecutor pool,
      Class<PK> primaryKeyClass,
      Class<V> valueClass,
      WriteRedirectionHandler<PK, V> writeRedirectionHandler,
      ReadOptions defaultReadOptions,
      WriteOptions defaultWriteOptions,
      CursorConfig cursorConfig,
      Optional<DataManagerErrorHandler> errorHandler,
      @Nullable String entityStoreName) {
    this(
        databaseManagerFactory.getDatabaseManager(),
        pool,
        writeRedirectionHandler,
        primaryKeyClass,
        valueClass,
        defaultReadOptions,
        defaultWriteOptions,
        cursorConfig,
        errorHandler,
        entityStoreName);
  }

  DataManagerImpl(DatabaseManager manager,
      @WillNotClose ScheduledThreadPoolExecutor pool,
      WriteRedirectionHandler<PK, V> writeRedirectionHandler,
      Class<PK> primaryKeyClass,
      Class<V> valueClass,
      ReadOptions defaultReadOptions,
      WriteOptions defaultWriteOptions,
      CursorConfig cursorConfig,
      Optional<DataManagerErrorHandler> errorHandler,
      @Nullable String entityStoreName) {
    this.primaryKeyClass = primaryKeyClass;
    this.valueClass = valueClass;
    this.defaultReadOptions = defaultReadOptions;
    this.defaultWriteOptions = defaultWriteOptions;
    this.defaultCursorConfig = cursorConfig;
    this.databaseManager = manager;
    this.writeRedirectionHandler = writeRedirectionHandler;
    // A handler supplied by the caller wins; otherwise the database manager's shared handler is
    // used.
    this.errorHandler = errorHandler.orElseGet(manager::getErrorHandler);
    this.pool = pool;
    this.entityStoreName = entityStoreName;
  }

  private Transaction beginTransaction(@Nonnull String transactionName,
      @Nullable TransactionConfig config) {
    LOG.debug("Beginning transaction {}.", transactionName);
    EntityStore store = getEntityStore();
    Transaction transaction = store.getEnvironment().beginTransaction(null, config);
    transaction.setName(transactionName);
    // Drops committed and aborted transactions before adding the new one, so the set holds only
    // transactions that may still need aborting on close.
    transactions.removeIf(t -> t.getState() == Transaction.State.COMMITTED
        || t.getState() == Transaction.State.ABORTED);
    transactions.add(transaction);
    return transaction;
  }

  /**
   * The current transaction, shared by every operation on this instance; it is replaced by each
   * withTransaction call.
   */
  private Optional<Transaction> optionalTransaction = Optional.empty();
  /**
   * Gives null once the current transaction is no longer valid, for example after commit or abort,
   * so later calls run without an explicit transaction instead of failing on a closed one.
   */
  private final Supplier<Transaction> transactionSupplier = () -> optionalTransaction
      .filter(Transaction::isValid)
      .orElse(null);

  @Override
  @MustBeClosed
  public Transaction withTransaction(@Nonnull String transactionName) {
    return withTransaction(transactionName, null);
  }

  @Override
  @MustBeClosed
  public Transaction withTransaction(@Nonnull String transactionName,
      @Nullable TransactionConfig config) {
    // The returned transaction becomes current for every later get, put and stream call on this
    // instance; the caller must commit or abort it.
    Transaction transaction = beginTransaction(transactionName, config);
    optionalTransaction = Optional.of(transaction);
    return transaction;
  }

  DatabaseManager getDatabaseManager() {
    return databaseManager;
  }

  @Override
  public long countRecords() {
    try {
      PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
      return primaryIndex.count();
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public <SK> long countRecords(SecondaryLookup<SK> lookup) {
    try {
      SecondaryIndex<SK, PK, V> secondaryIndex =
          getSecondaryIndex(lookup.getSecondaryType(), lookup.getKey());
      // Narrows the secondary index to the entities whose secondary key equals the lookup value,
      // so only those are counted.
      EntityIndex<PK, V> filteredIndex = secondaryIndex.subIndex(lookup.getValue());
      return filteredIndex.count();
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public void deleteRecord(PK key) {
    try {
      PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
      // Runs in the current transaction if one is valid; the redirected delete follows only when
      // the local delete did not throw.
      primaryIndex.delete(transactionSupplier.get(), key);
      writeRedirectionHandler.deleteRecord(key);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public long deleteRecords(@Nullable PK start, @Nullable PK end, boolean inclusive) {
    PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();

    // Uses a transaction of its own, not the withTransaction one, so the range delete commits or
    // rolls back as a unit.
    Transaction transaction = getEntityStore().getEnvironment().beginTransaction(null, null);
    long count = 0;
    try {
      // The inclusive flag applies to both ends and null bounds leave that side open; for example
      // keys 1..5 with start=1, end=5, inclusive=false deletes only 2, 3 and 4.
      try (EntityCursor<V> cursor =
               primaryIndex.entities(transaction, start, inclusive, end, inclusive,
                   defaultCursorConfig)) {
        V entity = cursor.first();
        while (entity != null) {
          try {
            cursor.delete();
          } catch (SecondaryIntegrityException e) {
            LOG.error("Failed to remove value: {}", entity, e);
            throw e;
          }
          count++;

          // RMW takes a write lock while reading the next record, since that record is about to be
          // deleted through the same cursor.
          entity = cursor.next(LockMode.RMW);
        }
      }
      transaction.commit();
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    } finally {
      // Ends the transaction on any path where commit was not reached, so a failed delete leaves
      // no partial removals.
      transaction.abort();
    }
    // Reached only when the local delete committed, because the catch always rethrows through the
    // error handler.
    writeRedirectionHandler.deleteRecords(start, end, inclusive);
    return count;
  }

  @Override
  public <SK> long deleteRecords(SecondaryLookup<SK> lookup,
      @Nullable PK start,
      @Nullable PK end,
      boolean inclusive) {

    SecondaryIndex<SK, PK, V> secondaryIndex =
        getSecondaryIndex(lookup.getSecondaryType(), lookup.getKey());

    Transaction transaction = getEntityStore().getEnvironment().beginTransaction(null, null);
    long count = 0;
    try {
      try (
          EntityCursor<V> cursor = secondaryIndex.subIndex(lookup.getValue())
              .entities(transaction, start, inclusive, end, inclusive, defaultCursorConfig)) {
        V entity = cursor.first();

        while (entity != null) {
          // Deletes the record through the secondary cursor, which removes the primary entity and
          // not only the secondary entry.
          cursor.delete();
          count++;
          entity = cursor.next();
        }
      }
      transaction.commit();
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    } finally {
      transaction.abort();

    }
    // The same range and lookup are forwarded so the redirection target removes the same records.
    writeRedirectionHandler.deleteRecords(lookup, start, end, inclusive);
    return count;
  }

  @Override
  public Optional<V> getRecord(PK key) {
    return getRecordDetail(key).map(EntityResult::value);
  }

  @Override
  public Optional<EntityResult<V>> getRecordDetail(PK key) {
    try {
      PrimaryIndex<PK, V> index = getPrimaryIndex();
      // Get.SEARCH is an exact key match; get returns null when the key is absent, which becomes
      // an empty Optional.
      EntityResult<V> result = index.get(transactionSupplier.get(), key, Get.SEARCH, defaultReadOptions);
      return Optional.ofNullable(result);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public void putRecord(V entity) {
    putRecord(entity, Put.OVERWRITE);
  }

  @Override
  public Optional<BdbOperationResult> putRecord(V entity, Put mode) {
    return putRecord(entity, mode, defaultWriteOptions);
  }

  @Override
  public Optional<BdbOperationResult> putRecord(V entity, Put mode, WriteOptions options) {
    try {
      PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
      // JE put returns a null OperationResult when it writes nothing, for example Put.NO_OVERWRITE
      // on a key that exists; callers get an empty Optional whenever the wrapper reports isNull.
      BdbOperationResult result = new BdbOperationResult(primaryIndex.put(transactionSupplier.get(), entity, mode, options));
      // The redirection handler gets the same entity, mode and options after the local put
      // succeeded.
      writeRedirectionHandler.putRecord(entity, mode, options);
      return result.isNull() ? Optional.empty() : Optional.of(result);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  /**
   * CacheMode.UNCHANGED leaves the cache priority of scanned records as it was, so a full primary
   * scan does not push other data out of the cache.
   */
  private static final ReadOptions CACHE_UNCHANGED  = new ReadOptions().setCacheMode(CacheMode.UNCHANGED);

  @Override
  public <R> R streamRecords(
      @Nullable PK start,
      @Nullable PK end,
      boolean descending,
      Function<Stream<V>, R> function) {
    try {
      PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
      // Only this primary record scan uses CACHE_UNCHANGED; every other stream uses the default
      // read options.
      return performStreamFunctionRecords(start, end, descending, CACHE_UNCHANGED, primaryIndex, function);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public <SK, R> R streamRecords(
      SecondaryLookup<SK> lookup,
      @Nullable PK start,
      @Nullable PK end,
      boolean descending,
      Function<Stream<V>, R> function) {
    try {
      SecondaryIndex<SK, PK, V> secondaryIndex =
          getSecondaryIndex(lookup.getSecondaryType(), lookup.getKey());
      EntityIndex<PK, V> subIndex = secondaryIndex.subIndex(lookup.getValue());
      return performStreamFunctionRecords(start, end, descending, defaultReadOptions, subIndex, function);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public <R> R streamKeys(
      @Nullable PK start,
      @Nullable PK end,
      boolean descending,
      Function<Stream<PK>, R> function) {
    try {
      PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
      return performStreamFunctionKeys(start, end, descending, defaultReadOptions, primaryIndex, function);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  public <SK, R> R streamKeys(
      SecondaryLookup<SK> lookup,
      @Nullable PK start,
      @Nullable PK end,
      boolean descending,
      Function<Stream<PK>, R> function) {
    try {
      SecondaryIndex<SK, PK, V> secondaryIndex =
          getSecondaryIndex(lookup.getSecondaryType(), lookup.getKey());
      EntityIndex<PK, V> subIndex = secondaryIndex.subIndex(lookup.getValue());
      return performStreamFunctionKeys(start, end, descending, defaultReadOptions, subIndex, function);
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    }
  }

  @Override
  @MustBeClosed
  public <SK, R> R streamSecondaryKeys(Class<SK> keyClass, String key, boolean descending, Function<Stream<SK>, R> function) {
    // Walks every key of the named secondary index, not one sub-range.
    SecondaryIndex<SK, PK, V> secondaryIndex = getSecondaryIndex(keyClass, key);

    EntityCursor<SK> cursor = null;
    try {
      // CursorConfig.DEFAULT is used here instead of the configured default cursor config.
      cursor = secondaryIndex.keys(transactionSupplier.get(), CursorConfig.DEFAULT);
      // closing the stream also closes the cursor
      try (final Stream<SK> stream = makeStreamFromCursor(cursor, defaultReadOptions, descending)) {
        // The stream is closed, and with it the cursor, as soon as apply returns, so the function
        // must consume the stream before returning.
        return function.apply(stream);
      }
    } catch (Exception e) {
      if (cursor != null) {
        // Closes the cursor when the failure happened before the stream took ownership of it.
        cursor.close();
      }
      throw errorHandler.handleException(e, valueClass);
    }
  }

  private <R> R performStreamFunctionRecords(@Nullable PK start, @Nullable PK end, boolean descending, ReadOptions readOptions, EntityIndex<PK, V> entityIndex, Function<Stream<V>, R> function) {
    EntityCursor<V> cursor = null;
    try {
      // Both bounds are always inclusive here. For descending scans end is the low bound and start
      // the high one, so start=10, end=2 descending covers keys 2..10, and the descending flag is
      // also passed to EntityIterator.
      cursor = descending ?
          entityIndex.entities(transactionSupplier.get(), end, true, start, true, CursorConfig.DEFAULT) :
          entityIndex.entities(transactionSupplier.get(), start, true, end, true, CursorConfig.DEFAULT);
      // The result of function is returned only after the stream, and so the cursor, has been
      // closed.
      try (final Stream<V> stream = makeStreamFromCursor(cursor, readOptions, descending)) {
        return function.apply(stream);
      }
    } catch (DatabaseException e) {
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }

  private <R> R performStreamFunctionKeys(@Nullable PK start, @Nullable PK end, boolean descending, ReadOptions readOptions, EntityIndex<PK, V> entityIndex, Function<Stream<PK>, R> function) {
    EntityCursor<PK> cursor = null;
    try {
      // Same bound handling as the record variant: when descending, end and start swap places as
      // the low and high bounds.
      cursor = descending ?
          entityIndex.keys(transactionSupplier.get(), end, true, start, true, CursorConfig.DEFAULT) :
          entityIndex.keys(transactionSupplier.get(), start, true, end, true, CursorConfig.DEFAULT);
      try (final Stream<PK> stream = makeStreamFromCursor(cursor, readOptions, descending)) {
        return function.apply(stream);
      }
    } catch (DatabaseException e) {
      if (cursor != null) {
        cursor.close();
      }
      throw e;
    }
  }


  /**
   * Opened sequences, cached per key so each sequence handle is opened once, reused by later calls
   * and closed in close.
   */
  private final Map<String, Sequence> sequenceMap = new HashMap<>();

  /**
   * Gets the next sequence for the given key. Each sequence is unique per key.
   *
   * @param sequenceKey A unique key per sequence
   * @param delta The number to increment the sequence by. Most of the time this will be 1, but a
   *        valid value can be greater than 1.
   * @return The next valid unique sequence for the given key
   */
  @Override
  public synchronized long getNextSequence(String sequenceKey, int delta) {
    // The method is synchronized, so two threads cannot both open the same key's sequence and
    // insert it twice.
    Sequence sequence = sequenceMap.get(sequenceKey);
    if (sequence == null) {
      sequence = getEntityStore().getSequence(sequenceKey);
      sequenceMap.put(sequenceKey, sequence);
    }

    // Runs without a transaction and advances the sequence by delta; with delta 3 the caller gets
    // one value and the next call gets a value 3 higher.
    long ret = sequence.get(null, delta);
    LOG.debug("Providing sequence value={} for sequence={}.", ret, sequenceKey);
    return ret;
  }

  @Override
  public void truncateSecondary() {
    EntityStore store = getEntityStore();
    LOG.warn("Truncating the database store for {}.{}.", store.getStoreName(), valueClass.getName());
    // truncate the secondary key databases directly
    Pattern secondaryPattern = Pattern.compile(
        ".+?#" + store.getStoreName() + "#" + valueClass.getName() + "#[a-zA-Z]+$");

    // Names are collected before closeClass is called.
    List<String> databaseNames = store.getEnvironment().getDatabaseNames().stream()
        .filter(secondaryPattern.asPredicate())
        .collect(Collectors.toList());

    try {
      // Closes this class's open index handles first, since truncateDatabase needs the databases
      // closed.
      store.closeClass(valueClass);
    } catch (DatabaseException e) {
      LOG.warn("Failed to close valueClass store {}.{}", store.getStoreName(), valueClass.getName());
      throw e;
    }

    Transaction transaction = store.getEnvironment().beginTransaction(null, null);
    try {
      for (String databaseName : databaseNames) {
        LOG.warn("Removing {}.", databaseName);
        store.getEnvironment()
            // records are not counted while truncating
            .truncateDatabase(transaction, databaseName, false);
      }

      transaction.commit();
    } finally {
      // Ends the transaction if a truncate failed before commit, rolling back the databases
      // already truncated in it.
      transaction.abort();
    }
  }

  @Override
  public void truncate() {
    EntityStore store = getEntityStore();
    LOG.warn("Truncating the database store for {}.{}.", store.getStoreName(), valueClass.getName());
    Transaction transaction = store.getEnvironment().beginTransaction(null, null);
    try {
      // Empties the primary and secondary databases of the value class.
      store.truncateClass(valueClass);
      transaction.commit();
    } catch (Exception e) {
      throw errorHandler.handleException(e, valueClass);
    } finally {
      transaction.abort();
    }
     // Truncates the redirection target only after the local truncate committed.
     writeRedirectionHandler.truncate();
    LOG.debug("Completed truncating the database store for {}.{}.", store.getStoreName(), primaryKeyClass.getName());
  }

  @Override
  public ScheduledThreadPoolExecutor getDatabasePool() {
    return pool;
  }

  private <SK> SecondaryIndex<SK, PK, V> getSecondaryIndex(Class<SK> secondaryClass, String key) {
    EntityStore store = getEntityStore();
    // The secondary index is opened through the primary index, so the primary is resolved first.
    PrimaryIndex<PK, V> primaryIndex = getPrimaryIndex();
    return store.getSecondaryIndex(primaryIndex, secondaryClass, key);
  }

  private <SK> EntityIndex<PK, V> secondaryLookup(SecondaryLookup<SK> lookup) {
    SecondaryIndex<SK, PK, V> secondaryIndex =
        getSecondaryIndex(lookup.getSecondaryType(), lookup.getKey());

    return secondaryIndex.subIndex(lookup.getValue());
  }

  @Override
  public synchronized void close() throws DatabaseException {
    // Set before the transactions and sequences are released, so any call that arrives during or
    // after close fails in getEntityStore.
    this.closed = true; // prevent future calls to get entityStore

    // rollback any open transactions
    for (Transaction transaction : transactions) {
      // A still-valid transaction means a caller never committed or aborted it, so its changes are
      // rolled back here.
      if (transaction.isValid()) {
        LOG.warn("Rolling back transaction=[{}] because it was left open!", transaction.getName());
        transaction.abort();
      } else {
        transaction.abort(); // to properly release resources
      }
    }

    if (LOG.isTraceEnabled()) {
      // Sequence stats are collected only at trace level.
      sequenceMap.forEach((key, value) -> LOG.trace(
          "Stats for sequence={}, stats={}", key, value.getStats(null)));
    }
    // Closes every cached sequence handle.
    sequenceMap.values().forEach(Sequence::close);
    long count = sequenceMap.size();
    LOG.debug("Closed {} open sequences.", count);
  }

  private PrimaryIndex<PK, V> getPrimaryIndex() {
    EntityStore store = getEntityStore();
    return store.getPrimaryIndex(primaryKeyClass, valueClass);
  }

  private EntityStore getEntityStore() throws IllegalStateException {
    if (closed) {
      throw new IllegalStateException("This DataManager has been closed!");
    }
    // The store is fetched from the database manager by name on every call; a null name is passed
    // on unchanged.
    return databaseManager.getStore(entityStoreName);
  }

  @MustBeClosed
  private <T> Stream<T> makeStreamFromCursor(
      final @WillCloseWhenClosed EntityCursor<T> cursor,
      final ReadOptions options,
      final boolean descending) {
    Iterator<T> iterator = new EntityIterator<>(cursor, options, descending);
    // A spliterator of unknown size with no characteristics gives a sequential stream that pulls
    // one cursor record at a time.
    Spliterator<T> spliterator = Spliterators.spliteratorUnknownSize(iterator, 0);
    // Closing the stream closes the cursor, which is how callers of the stream methods release it.
    return StreamSupport.stream(spliterator, false).onClose(cursor::close);
  }

  // forwarding methods for JMX
  @Override
  public long getRowCount() {
    return countRecords();
  }

  @Override
  public void iterateAll() {
    EntityStore store = getEntityStore();
    LOG.info("Received a JMX request to iterate all records.", store.getStoreName(), valueClass.getName());
    long startTime = System.currentTimeMillis();
    // peek logs each record and count forces the walk; because the spliterator's size is unknown,
    // count cannot skip the traversal.
    long count = streamRecords(null, null, false, stream -> stream.peek(v -> LOG.info("{}", v)).count());
    LOG.info("Completed JMX request to iterate all ({}) records. Elapsed time: {}", count, System.currentTimeMillis() - startTime);
  }

  @Override
  public void deleteAll() {
    // Null bounds with inclusive=true cover every key, so every record is removed locally and then
    // through the redirection handler.
    deleteRecords(null, null, true);
  }
}
