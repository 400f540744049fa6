package com.ni.eseries.aa.devicemgt.bdb;

import com.sleepycat.je.Environment;
import com.sleepycat.persist.EntityStore;

import javax.annotation.Nullable;

public interface DatabaseManager extends AutoCloseable {
    /**
     * Get the database environment.  If the database failed to open, throw.
     *
     * @return The database environment.
     */
    Environment getEnvironment() throws DatabaseClosedException;

    /**
     * Like getEnvironment, this declares DatabaseClosedException when the store cannot be
     * provided. The null store name is allowed.
     */
    EntityStore getStore(@Nullable String storeName) throws DatabaseClosedException;

    DataManagerErrorHandler getErrorHandler();
}
