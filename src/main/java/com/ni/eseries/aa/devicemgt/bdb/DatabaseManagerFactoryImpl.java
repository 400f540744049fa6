/*
 * Hands out one DatabaseManager per JVM. It is created on the first request as a
 * SingleDatabaseManager rooted at the factory's home path and cached in a static field.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.annotations.VisibleForTesting;
import com.ni.eseries.aa.restapi.InitServlet;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManagerFactoryImpl implements DatabaseManagerFactory {
    private final Path home;
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseManagerFactoryImpl.class);
    /**
     * Guarded by the class lock in getDatabaseManager and never replaced once set, so the home
     * path of whichever factory asks first wins.
     */
    private static DatabaseManager manager; // per jvm

    public DatabaseManagerFactoryImpl() {
        // The default home is a bdb folder under the servlet working directory.
        this.home = Paths.get(InitServlet.getWorkingDirectory(), "bdb");
    }

    @VisibleForTesting
    DatabaseManagerFactoryImpl(Path home) {
        this.home = home;
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        DatabaseManager mgr;
        synchronized (DatabaseManagerFactoryImpl.class) {
            if (DatabaseManagerFactoryImpl.manager == null) {
                LOG.debug("The DatabaseManager is not cached, creating instance of ReopenableDatabaseManager.");
                mgr = new SingleDatabaseManager(this.home);
                DatabaseManagerFactoryImpl.manager = mgr;
            } else {
                LOG.debug("The DatabaseManager is cached, returning instance.");
                mgr = DatabaseManagerFactoryImpl.manager;
            }
        }
        return mgr;
    }

}
