/*
 * Builds DataManagerImpl instances through a fluent builder. The builder collects the key and
 * value classes, the default read and write options, the cursor config, an optional error handler
 * and two redirection flags. Each with-method changes the builder and returns it, so a later call
 * overwrites an earlier one on the same field. build() fills in the per-JVM database manager and
 * the shared executor pool. It then creates a write redirection handler from the key class, value
 * class and flags, and passes everything to the DataManagerImpl constructor.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.annotations.VisibleForTesting;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionFactory;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionHandler;
import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.ReadOptions;
import com.sleepycat.je.WriteOptions;

import java.util.Optional;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.annotation.Nullable;

public class DataManagerV2Factory {
    /**
     * Factory for getting the DataManagerV2 instance.
     */

    private DataManagerV2Factory() {}

    public static <PK, V> Builder<PK, V> getInstance(Class<PK> primaryKeyClass, Class<V> valueClass) {
        return new Builder<>(primaryKeyClass, valueClass);
    }

    /**
     * Lets tests inject a DatabaseManager, which build() then uses instead of the shared one.
     * withDatabaseManager is package-private, so this is the only way to inject a manager from
     * outside the package.
     */
    @VisibleForTesting
    public static <PK, V> Builder<PK, V> getInstance(DatabaseManager databaseManager, Class<PK> primaryKeyClass, Class<V> valueClass) {
        return new Builder<>(primaryKeyClass, valueClass).withDatabaseManager(databaseManager);
    }

    public static class Builder<PK, V> {
        private final Class<PK> primaryKeyClass;
        private final Class<V> valueClass;
        /**
         * Each default is a fresh JE options object, so a builder with no with-calls uses JE's
         * default read, write and cursor settings.
         */
        private ReadOptions defaultReadOptions = new ReadOptions();
        private WriteOptions defaultWriteOptions = new WriteOptions();
        private CursorConfig cursorConfig = new CursorConfig();
        private DatabaseManager manager;
        private DataManagerErrorHandler errorHandler;
        private boolean preserveFailedOps;
        private boolean useRedirectionStub;
        @Nullable private String entityStoreName = null;

        public Builder(Class<PK> primaryKeyClass, Class<V> valueClass) {
            this.primaryKeyClass = primaryKeyClass;
            this.valueClass = valueClass;
        }

        public Builder<PK, V> withDefaultReadOptions(ReadOptions defaultReadOptions) {
            this.defaultReadOptions = defaultReadOptions;
            return this;
        }

        public Builder<PK, V> withDefaultWriteOptions(WriteOptions defaultWriteOptions) {
            this.defaultWriteOptions = defaultWriteOptions;
            return this;
        }

        Builder<PK, V> withDatabaseManager(DatabaseManager manager) {
            this.manager = manager;
            return this;
        }

        public Builder<PK, V> withCursorConfig(CursorConfig cursorConfig) {
            this.cursorConfig = cursorConfig;
            return this;
        }

        public Builder<PK, V> withErrorHandler(@Nullable DataManagerErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder<PK, V> withUseRedirectionStub() {
            this.useRedirectionStub = true;
            return this;
        }

        public Builder<PK, V> withPreserveFailedOps() {
            this.preserveFailedOps = true;
            return this;
        }

        /**
         * Replaces both the read options and the cursor config, so any earlier
         * withDefaultReadOptions or withCursorConfig call is lost. READ_UNCOMMITTED lets reads see
         * uncommitted changes without taking read locks.
         */
        public Builder<PK, V> withLowestReadIsolation() {
            withDefaultReadOptions(new ReadOptions().setLockMode(LockMode.READ_UNCOMMITTED));
            withCursorConfig(CursorConfig.READ_UNCOMMITTED);
            return this;
        }

        /**
         * Reads use the RMW lock mode, which takes write locks when reading, so a following update
         * on the same record need not upgrade the lock. Cursors still read uncommitted data.
         */
        public Builder<PK, V> withLowestReadWriteIsolation() {
            withDefaultReadOptions(new ReadOptions().setLockMode(LockMode.RMW));
            withCursorConfig(CursorConfig.READ_UNCOMMITTED);
            return this;
        }

        public DataManagerImpl<PK, V> build() {
            // Falls back to the per-JVM manager only when none was injected. The result is stored
            // on the builder, so a second build() reuses it.
            if (this.manager == null) {
                this.manager = new DatabaseManagerFactoryImpl().getDatabaseManager();
            }
            ScheduledThreadPoolExecutor pool = DatabaseExecutor.getPool();
            WriteRedirectionHandler<PK, V> writeRedirectionHandler = WriteRedirectionFactory.getInstance(primaryKeyClass, valueClass, preserveFailedOps, useRedirectionStub).build();

            return new DataManagerImpl<>(manager, pool, writeRedirectionHandler, primaryKeyClass, valueClass, defaultReadOptions, defaultWriteOptions, cursorConfig, Optional.ofNullable(errorHandler), entityStoreName);
        }
    }
}
