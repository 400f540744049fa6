package com.ni.eseries.aa.devicemgt.bdb;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseExecutor {
    public static final Logger LOG = LoggerFactory.getLogger(DatabaseExecutor.class);

    /**
     * Pool for DataManagerImpl to use.  This is being shared across all tables.
     */
    private static final ScheduledThreadPoolExecutor POOL = new ScheduledThreadPoolExecutor(5);

    /**
     * Always returns the same five-thread pool, shared by every data manager. Shutting it down
     * affects all of them.
     */
    public static ScheduledThreadPoolExecutor getPool() {return POOL;}
}
