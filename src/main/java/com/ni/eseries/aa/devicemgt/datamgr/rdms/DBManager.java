/*
 * Runs an H2 database kept in an "h2data" directory under the working directory. It picks the
 * storage engine from whichever database file already exists and brings the schema up to
 * CURRENT_VERSION with numbered SQL scripts loaded from the classpath. It also runs a TCP server
 * and a pool of in-process connections. A read-write lock ties these together: every connection
 * from getConnection holds a read lock until it is closed, while initialize and pauseAndCompact
 * take the write lock, so compaction waits for all open connections and blocks new ones. Callers
 * construct the manager and then call initialize, which starts the server and schedules the
 * periodic compaction and server checks; shutdown stops both.
 */
package com.ni.eseries.aa.devicemgt.datamgr.rdms;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseConnectionTimeoutException;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a JMX MBean during construction, so the connection counts and limits can be read
 * and changed at runtime through the DBManagerMBean operations below.
 */
public class DBManager implements DBManagerMBean {

    private final Logger LOG = LoggerFactory.getLogger(DBManager.class);

    /**
     * Number of migration scripts. A database at version N has had db-0.sql through db-(N-1).sql
     * applied, so a fresh database runs db-0.sql to db-7.sql.
     */
    private static final int CURRENT_VERSION = 8;

    private static final int LOGIN_TIMEOUT = 120;

    /**
     * Used when the max-connections system property is absent; it sizes both the connection pool
     * and the scheduler thread pool.
     */
    private static final int MAX_CONNECTIONS_DEFAULT = 1;

    // By default the H2 database will be be created with the following options
    // "COMPRESS=TRUE" - enabling compression on the database file to save space
    // "TRACE_LEVEL_FILE=0" - disable the promiscuous trace logging to a file
    // "TRACE_MAX_FILE_SIZE=1" - limit any trace file creation size to 1 mb
    public static final String DB_OPTIONS = ";COMPRESS=TRUE;MV_STORE=TRUE;TRACE_MAX_FILE_SIZE=1;TRACE_LEVEL_FILE=0";
    /**
     * The legacy engine options leave out COMPRESS. dbFileSuffix compares dbOptionsToUse against
     * this exact constant to decide the file extension.
     */
    public static final String DB_OPTIONS_PAGESTORE = ";MV_STORE=FALSE;TRACE_MAX_FILE_SIZE=1;TRACE_LEVEL_FILE=0";

    public int getMaximumConnections() {
        return maximumConnections;
    }

    // By default the H2 databases max memory rows before the engine will swap data in/out should be
    // limited.
    private static final int MAX_MEM_ROWS_DEFAULT = 1;

    // System properties that drive the DB caching and connection behaviors, see configureDatabaseOptions()
    // call for details regarding each property and its default value.
    private static final String PROP_EMBEDDED_CACHE_SIZE = "h2.server.cache.size";
    /**
     * These keys are read with Integer.getInteger and Boolean.getBoolean, so they are JVM system
     * properties, not entries in the Properties passed to the constructor.
     */
    private static final String PROP_MAX_MEMORY_ROWS = "h2.server.max_memory_rows";
    private static final String PROP_QUERY_STATISTICS_ENABLE = "h2.server.querystats";
    private static final String PROP_MAX_DATABASE_CONNECTIONS = "h2.server.max_client_conn";
    /**
     * Cache size in kilobytes, per the log message in configureDatabaseOptions; it is applied only
     * when webserver.embedded is true.
     */
    private static final int EMBEDDED_CACHE_SIZE_DEFAULT = 1024;

    /**
     * Seconds getConnection waits for the read lock, for example while a compaction holds the
     * write lock, before throwing DatabaseConnectionTimeoutException.
     */
    private static final int DB_CONNECTION_LOCK_TIMEOUT = 15;
    private static final int CHECK_SERVER_INTERVAL_MINUTES = 5;
    private final File workingDir;
    /**
     * Every URL ends with dbOptionsToUse, so the storage engine is fixed once the constructor has
     * inspected the directory.
     */
    private final String embeddedURL;
    private final String localTCPURL;
    private final String altControllerURL;

    private static final String UID = "sa";
    private static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";
    private static final String DB_NAME = "maindb";
    private final File dbDir;

    private final Server server;
    private final int maximumConnections;
    private volatile boolean started;
    @Nullable
    private JdbcConnectionPool connectionPool;

    /**
     * Counts wrapped connections handed out by getConnection and not yet closed. Connections
     * opened through getNonPooledEmbeddedConnection are not counted.
     */
    private final AtomicInteger openConnections = new AtomicInteger();

    /**
     * Readers are open pooled connections. The writer is whichever of initialize or
     * pauseAndCompact needs the database to itself, so the write lock is granted only once every
     * pooled connection has been closed.
     */
    private final ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
    /**
     * Runs both the periodic compaction and the server-status check. Its core size equals
     * maximumConnections, so by default a single thread runs them one after the other.
     */
    private final ScheduledThreadPoolExecutor pool;
    private final Properties props;
    /**
     * Both thresholds are byte counts compared against the database file's length in
     * pauseAndCompact. Only compactThreshold can be changed after construction.
     */
    private long compactThreshold;
    private long deleteThreshold;
    /**
     * Scratch database that copy() fills and replaceMainDBWithTmp then moves over the main file;
     * it uses the same extension as the main file.
     */
    String TMPDB_NAME = "tmpdb";

    // Interval in minutes between the periodic pause-and-compact runs.
    private int defragInterval = (int) TimeUnit.HOURS.toMinutes(2);
    /**
     * Stays at the epoch until the first pauseAndCompact has restarted the server successfully.
     */
    private Date lastDefrag = new Date(0);
    private final Runnable defragRun;
    @Nullable
    private ScheduledFuture<?> defragFuture;
    private final Runnable checkServerStatus;
    /**
     * Set in the constructor from the files on disk and read by dbFileSuffix to match file names
     * to the engine.
     */
    private String dbOptionsToUse = DB_OPTIONS;

    public DBManager(File workingDir, Properties props) throws Exception {
        initMBean();

        this.workingDir = workingDir;
        this.props = props;
        dbDir = new File(this.workingDir, "h2data");
        if (!dbDir.exists()) {
            // mkdir creates only the last path element. A failure is just logged, and opening the
            // database fails later.
            boolean dirCreated = dbDir.mkdir();

            if (!dirCreated) {
                LOG.warn("Unable to create db directory: {}", dbDir.getName());
            }
        }

        // Pick the storage engine options to match the database file that is actually present, so the
        // existing file is opened with the engine it was written by.
        if (new File(dbDir, DB_NAME + ".mv.db").exists()) {
            // mvstore file format
            dbOptionsToUse = DB_OPTIONS;
        }
        else if (new File(dbDir, DB_NAME + ".h2.db").exists()) {
            // legacy pagestore file format
            dbOptionsToUse = DB_OPTIONS_PAGESTORE;
        }
        else {
            // no file exists, use mvstore
            dbOptionsToUse = DB_OPTIONS;
        }

        // the default port is 9101.
        String port = props.getProperty("h2.port", "9101");

        // A property that is not a number throws NumberFormatException out of the constructor.
        // With the defaults, files above 2,500,000,000 bytes are compacted and files above
        // 3,200,000,000 bytes are deleted.
        compactThreshold = Long.parseLong(props.getProperty("compact.threshold", "2500000000"));
        deleteThreshold = Long.parseLong(props.getProperty("delete.threshold", "3200000000"));

        // With workingDir /data this gives jdbc:h2:/data/h2data/maindb followed by the options,
        // opening the file in this JVM rather than through the TCP server.
        embeddedURL = "jdbc:h2:" + dbDir.getAbsolutePath() + "/" + DB_NAME + dbOptionsToUse;

        // The "./" path is resolved against the server's -baseDir argument, so it names the same
        // maindb file as embeddedURL.
        localTCPURL = "jdbc:h2:tcp://localhost:" + port + "/./" + DB_NAME + dbOptionsToUse;

        String altURL = props.getProperty("h2.alt.controller.url", "jdbc:h2:tcp://dom0-alt:9101");

        altControllerURL = altURL + "/./" + DB_NAME + dbOptionsToUse;

        // -tcpAllowOthers lets hosts other than localhost connect to the server on the chosen
        // port.
        String[] args = new String[]{
                "-baseDir", dbDir.getAbsolutePath(),
                "-tcp",
                "-tcpAllowOthers",
                "-tcpPort", port
        };

        // Loads the H2 driver so DriverManager can resolve the jdbc:h2 URLs.
        Class.forName("org.h2.Driver");
        // The server is only created here; it is started in startDB.
        server = Server.createTcpServer(args);

        // Catching Throwable keeps the fixed-delay schedule alive, because a periodic task that
        // throws would have all its later runs suppressed by the executor.
        defragRun = () -> {
            try {
                runPauseAndCompactIfNeeded();
            }
            catch (Throwable t) {
                LOG.info("Error caught in Run Pause and Compact", t);
            }
        };

        // Restarts the server and builds a new connection pool when the server has stopped. This
        // runs outside dbLock and, like defragRun, swallows failures so the check keeps being
        // scheduled.
        checkServerStatus = () -> {
            try {
                LOG.debug("Attempting to reconnect to the database server");
                if (!server.isRunning(false)) {
                    LOG.debug("Detected the database server is not running.");

                    startDB();
                    LOG.debug("Successfully reconnected to the database server.");
                }
                else {
                    LOG.trace("Database server is running");
                }
            } catch (Exception e) {
                LOG.warn("Error restarting database", e);
            }
        };

        // Integer.getInteger returns null when the property is missing or not an integer, and
        // firstNonNull then falls back to 1.
        maximumConnections = MoreObjects.firstNonNull(Integer.getInteger(PROP_MAX_DATABASE_CONNECTIONS),
                MAX_CONNECTIONS_DEFAULT);

        pool = new ScheduledThreadPoolExecutor(maximumConnections,
               new NamedThreadFactory(DBManager.class.getSimpleName()));

        // At JVM exit the executor is shut down and given up to 5 seconds to finish running tasks.
        MoreExecutors.addDelayedShutdownHook(pool, 5, TimeUnit.SECONDS);
    }

    /**
     * Initialize and startup the database. If an H2 database is not already present in the local file system it will be
     * created. If the database is not at the target version the required database migrations will be executed.
     *
     * @throws Exception if database initialization fails, is inaccessible, or any migration script or post initialization operation
     *                   fails.
     */
    public void initialize() throws Exception {
        // get the transfer lock to synchronize this operation with other
        // operations that can quickly consume a lot of memory
        DeviceManagerFactory.bigMemoryOperationsLock.lockInterruptibly();
        // Takes bigMemoryOperationsLock before the dbLock write lock, the same order
        // pauseAndCompact uses, so the two paths cannot each hold one lock while waiting for the
        // other.
        try {
            // make sure no other DB lock holders are active
            dbLock.writeLock().lock();
            try {
                LOG.info("Loading database.");
                // Migrations run over a direct embedded connection while no pooled connection can
                // be open.
                createNewDB();

                // pauseAndCompact takes the dbLock write lock again, which works because that lock
                // is reentrant. In embedded mode its finally block has already started the server
                // and pool, so the branch below is skipped there.
                runPauseAndCompactIfNeeded();

                if (!server.isRunning(true)) {
                    startDB();

                    // A thread holding the write lock may also take the read lock, so
                    // getConnection succeeds here. Closing the connection releases that read lock
                    // again.
                    try (Connection con = getConnection()) {
                        configureDatabaseOptions(con);
                    }
                }
            }
            finally {
                dbLock.writeLock().unlock();
            }
        }
        finally {
            DeviceManagerFactory.bigMemoryOperationsLock.unlock();
        }

        // Scheduling happens after both locks are released, so the first timed compaction can
        // never run while this setup is still in progress.
        scheduleDefragRun();
        scheduleCheckServerStatus();
    }

    /**
     * Create a new database or perform a database migration of the local database file.
     * @throws Exception if database migration fails, or another problem occurs.
     */
    public void createNewDB() throws Exception {
        int dbVersion;
        try {
            // getDBVersion lets a failure to open the file escape, and that failure is taken to
            // mean the database file is unusable.
            dbVersion = getDBVersion();
        }
        catch (Exception e) {
            LOG.warn("Unable to determine DB version", e);
            LOG.warn("Attempting to delete existing DB file");

            File dbFile = new File(dbDir, DB_NAME + ".mv.db");
            File dbFilePS = new File(dbDir, DB_NAME + ".h2.db");
            // Stays empty when neither file exists. When both exist, the legacy file's name is the
            // one logged.
            String fileName = "";
            try {
                if (dbFile.exists()){
                    Files.delete(dbFile.toPath());
                    fileName = dbFile.getName();
                }
                if(dbFilePS.exists()){
                    Files.delete(dbFilePS.toPath());
                    fileName = dbFilePS.getName();
                }

                LOG.warn("Successfully deleted corrupt DB file {}", fileName);
            }
            catch (IOException e1) {
                LOG.error("Failed to delete DB file {}", dbFile, e);
            }

            // Opening the embedded URL again creates an empty database, whose missing dbversion
            // table reads as version 0. A second failure propagates to the caller.
            dbVersion = getDBVersion();
        }

        // Iterate over each sql, version and run the migration script to create a new DB.
        for (int i = dbVersion; i < CURRENT_VERSION; i++) {
            LOG.info("Migrating database from version {} to {}", i, (i + 1));
            initDB("db-" + i + ".sql");
        }
    }

    /**
     * Synchronized so concurrent reschedules cannot leave two live futures. cancel(false) lets a
     * compaction already in progress finish, and the next run starts a full interval after this
     * call.
     */
    public synchronized void scheduleDefragRun() {
        if (defragFuture != null) {
            defragFuture.cancel(false);
        }
        defragFuture = pool.scheduleWithFixedDelay(defragRun,
                defragInterval,
                defragInterval,
                TimeUnit.MINUTES);
    }

    public long getCompactThreshold() {
        return compactThreshold;
    }

    public void setCompactThreshold(long compactThreshold) {
        this.compactThreshold = compactThreshold;
    }

    public ScheduledThreadPoolExecutor getPool() {
        return pool;
    }

    /**
     * Shares the instance monitor with startDB and shutdown, so a stop and a start never
     * interleave.
     */
    private synchronized void stopDB() {
        shutdownConnectionPool();

        server.stop();
    }

    /**
     * Every call builds a fresh pool, and the server's URL is logged before it starts so a failed
     * start can be traced to that address.
     */
    private synchronized void startDB() throws SQLException {
        LOG.info("Starting DB Server: {}", server.getURL());
        server.start();
        LOG.info("Started DB Server");

        startConnectionPool();

        started = true;
    }

    /**
     * When running embedded, shut the database down and, if its file has grown past the configured
     * thresholds, either delete it or copy its data into a fresh file so the space is returned to
     * the file system.
     *
     * Note that this requires exclusive access to the database, which is why the locks are taken
     * in pauseAndCompact().
     */
    public void runPauseAndCompactIfNeeded() {
        // Only an embedded deployment, as judged by DeviceManagerFactory from the props, is
        // compacted. Exceptions are logged and never reach the scheduler or initialize.
        if (!DeviceManagerFactory.isEmbedded(props)) {
            return;
        }

        try {
            long t1 = System.currentTimeMillis();
            LOG.info("Compacting DB");
            pauseAndCompact();
            long t2 = System.currentTimeMillis();
            LOG.info("Done compacting DB: {}", t2 - t1);
        } catch (Exception e) {
            LOG.info("Error compacting the DB", e);
        }
    }

    /**
     * Bypasses the pool and dbLock, so it can run before the server or pool exists.
     */
    public int getDBVersion() throws SQLException {
        int ret;
        try (Connection con = getNonPooledEmbeddedConnection()) {
            try (PreparedStatement stm = con.prepareStatement("select version from dbversion ");
                 ResultSet rs = stm.executeQuery()){

                // Only the first row is read. An empty table, or a query that fails because the
                // table is missing, both count as version 0. A failure to connect is not caught
                // and propagates.
                if (rs.next()) {
                    ret = rs.getInt(1);
                }
                else {
                    ret = 0;
                }

                LOG.info("DBVersion {}", ret);
            }
            catch (SQLException noVersion) {
                ret = 0;
                LOG.warn("No database version found, using {}", ret);
            }
        }

        return ret;
    }

    /**
     * Shutdown the database. This will close the database server.
     */
    public synchronized void shutdown() {
        started = false;
        stopDB();

        pool.shutdown();
    }

    private void initDB(String script) throws Exception {

        try (Connection conn = getNonPooledEmbeddedConnection()) {
            initDB(script, conn);
        }
    }

    /**
     * Statements run in script order on the given connection. The first failing statement throws
     * and skips the rest, and earlier statements stay applied unless the caller turned auto-commit
     * off.
     */
    private void initDB(String script, Connection conn) throws Exception {
        List<String> commands = getDBScriptCommands(script);
        for (String sql : commands) {
            try (CallableStatement call = conn.prepareCall(sql)) {
                call.execute();
            }
        }
    }

    /**
     * The first check runs five minutes after initialize, and each later check runs five minutes
     * after the previous one finishes.
     */
    private void scheduleCheckServerStatus() {
        pool.scheduleWithFixedDelay(checkServerStatus,
                CHECK_SERVER_INTERVAL_MINUTES,
                CHECK_SERVER_INTERVAL_MINUTES,
                TimeUnit.MINUTES);
    }

    public void pauseAndCompact() throws SQLException, InterruptedException {

        DeviceManagerFactory.bigMemoryOperationsLock.lockInterruptibly();
        try {

            // Blocks until every connection handed out by getConnection has been closed, and makes
            // new getConnection calls wait or time out meanwhile.
            dbLock.writeLock().lock();
            try {

                // shutdown if and only if the server is running.
                if (server.isRunning(true)) {
                    shutdownConnectionPool();
                    stopDB();

                    // Shut the embedded database down cleanly before its file is inspected.
                    try (Connection conn = getNonPooledEmbeddedConnection();
                         PreparedStatement statement = conn.prepareStatement("SHUTDOWN")) {
                        statement.execute();
                    } catch (Throwable e) {
                        LOG.info("Error in compact shutdown", e);
                    }
                }

                // Remove the database if it is too large, otherwise compact.
                File f = new File(dbDir, DB_NAME + dbFileSuffix());
                // File.length returns 0 for a missing file, which exceeds neither threshold, so
                // nothing is deleted or copied.
                long len = f.length();
                LOG.info("DB Size: {}.", FileUtils.byteCountToDisplaySize(len));

                // Delete the tmp database if it exists.
                Path tmpDBFIle = Paths.get(dbDir.getAbsolutePath(), TMPDB_NAME + dbFileSuffix());
                try {
                    Files.deleteIfExists(tmpDBFIle);
                }
                catch (IOException e) {
                    LOG.warn("Unable to remove temporary database file: {}", tmpDBFIle.toFile().getName(), e);
                }

                // The delete check comes first. For example, with the defaults a
                // 3,000,000,000-byte file is copied, while a 3,300,000,000-byte file is deleted
                // and rebuilt empty from all migration scripts.
                if (len > deleteThreshold) {
                    LOG.info("DB threshold exceeded, removing it to ensure adequate free disk space.");
                    try {
                        Files.delete(f.toPath());
                        createNewDB();
                    } catch (IOException e) {
                        LOG.info("Unable to remove the database file: {}", f.getName(), e);
                    }
                }
                else if (len > compactThreshold) {
                    LOG.info("copy start len: {}", len);

                    // If copy throws, the main file has not been replaced yet; the catch below
                    // logs the error and the server restarts on the original file.
                    copy();

                    // Replace the tmpDB with the maindb.
                    replaceMainDBWithTmp();

                    // f still names the main path, which after the move holds the compacted file.
                    long tmpDbLen = f.length();
                    LOG.info("copy end len: {}", tmpDbLen);
                }
            }
            catch (Exception e) {
                // Errors from deleting, rebuilding or copying are logged, not thrown. Only a
                // failure to restart the server, or an interrupt while waiting for the first lock,
                // reaches the caller.
                LOG.info("Error compacting DB2.", e);
            }
            finally {
                try {
                    // The server always restarts, even if it was not running on entry, which is
                    // how the first call from initialize brings it up. The write lock is released
                    // even if startDB throws.
                    startDB();
                }
                finally {
                    dbLock.writeLock().unlock();
                }

                // Update the last defrag date after the database is restarted.
                lastDefrag = new Date();
            }
        } finally {
            DeviceManagerFactory.bigMemoryOperationsLock.unlock();
        }
    }

    private void compact() throws SQLException {
        try (Connection conn = getNonPooledEmbeddedConnection()) {
            PreparedStatement statement = conn.prepareStatement("SHUTDOWN COMPACT");

            try (PreparedStatement ignored = statement) {
                statement.execute();
            }
        }
    }

    /**
     * Shut the database down with a defrag.
     *
     * @throws SQLException if the connection or the defrag fails.
     */
    private void defrag() throws SQLException {
        try (Connection conn = getNonPooledEmbeddedConnection()) {

            PreparedStatement statement = conn.prepareStatement("SHUTDOWN DEFRAG");

            try (PreparedStatement ignored = statement) {
                statement.execute();
            }
        }
    }

    @SuppressFBWarnings(value = "HARDCODED_CREDENTIALS", justification = "07/13/18:Intentional:jdoe")
    private Connection getNonPooledEmbeddedConnection() throws SQLException {
        return DriverManager.getConnection(embeddedURL, UID, PASSWORD);
    }

    @Nonnull
    @SuppressFBWarnings(value = "UL_UNRELEASED_LOCK",
            justification = "03/28/16:Intentional:rroe")
    public Connection getConnection() throws SQLException, DatabaseConnectionTimeoutException, InterruptedException {

        // The read lock stays held until the returned connection is closed, see handleConnectionClose().
        if (dbLock.readLock().tryLock(DB_CONNECTION_LOCK_TIMEOUT, TimeUnit.SECONDS)) {
            Connection ret;

            try {
                // Fails when the pool does not exist, that is before the first startDB or after
                // the pool was disposed.
                Preconditions.checkState(connectionPool != null, "The connection pool has not been initialized!");
                Connection con = connectionPool.getConnection();
                // The pooled connection is handed out only inside MyConnection, which is tied to
                // this manager so that closing it comes back through handleConnectionClose.
                ret = new MyConnection(con, this);

                openConnections.incrementAndGet();
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Retrieved database connection {}.", openConnections.get());
                }
            } catch (IllegalStateException | SQLException e) {
                // Releases the read lock on failure, since no wrapper will exist to release it
                // later; a leaked read hold would block every future write-lock request.
                dbLock.readLock().unlock();
                throw e;
            }

            return ret;
        }

        throw new DatabaseConnectionTimeoutException();
    }

    @GuardedBy("dbLock")
    private void startConnectionPool() {
        LOG.info("Starting the database connection pool.");
        // Pooled connections use embeddedURL, so they open the file in this JVM rather than going
        // through the TCP server.
        connectionPool = JdbcConnectionPool.create(embeddedURL, UID, PASSWORD);

        LOG.info("Starting connection pool with maxConnections: {}.", maximumConnections);
        connectionPool.setMaxConnections(maximumConnections);
    }

    @GuardedBy("dbLock")
    private void shutdownConnectionPool() {
        if (connectionPool != null) {
            LOG.info("Shutting down the database connection pool.");
            // Disposing the pool closes its idle connections. Nulling the field makes repeated
            // calls do nothing and makes getConnection fail fast.
            connectionPool.dispose();
            connectionPool = null;
        }
    }

    /** For test cases to clean up properly
     *
     */
    @VisibleForTesting
    public void shutdownForTest() {
        // If you are cleaning up, then stop the DB
        started = false;
        // Unlike shutdown, this leaves the executor and its scheduled tasks running.
        stopDB();
    }

    @SuppressFBWarnings(value = "HARDCODED_CREDENTIALS", justification = "07/13/18:Intentional:jdoe")
    public Connection getAltControllerConnection() throws SQLException {
        try {
            // Connects directly to the other controller's server with no pool and no dbLock; the
            // caller must close the connection.
            return DriverManager.getConnection(altControllerURL, UID, PASSWORD);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     *
     * @param script name of the SQL script resource in this class's package
     * @return list of db commands
     */
    List<String> getDBScriptCommands(String script) throws IOException {
        List<String> ret = new ArrayList<>();
        String plgName = this.getClass().getPackage().getName();
        // For this package and script "db-3.sql", the path becomes
        // /com/ni/eseries/aa/devicemgt/datamgr/rdms/db-3.sql.
        plgName = '/' + plgName.replace('.', '/') + '/';

        // Load the script from the classpath and split it into commands on ';'.
        InputStream in = this.getClass().getResourceAsStream((plgName + script));
        // A missing script yields an empty list, so that migration step silently runs nothing.
        if (in == null) {
            return ret;
        }
        try {
            // Splits on every ';' byte, so scripts must use ';' only as a statement terminator.
            // Text after the last ';' is dropped; for example, "a;b;c" gives ["a", "b"].
            int n = in.read();
            StringBuilder buf = new StringBuilder();
            while (n != -1) {
                char c = (char) n;
                if (c == ';') {
                    ret.add(buf.toString());

                    buf = new StringBuilder();
                }
                else {
                    buf.append(c);
                }

                n = in.read();
            }
        }
        finally {
            in.close();
        }

        return ret;
    }

    /**
     * The read-lock release is tied to the calling thread, so a connection must be closed on the
     * thread that obtained it. Otherwise ReentrantReadWriteLock throws
     * IllegalMonitorStateException.
     */
    public void handleConnectionClose(MyConnection myConnection) throws SQLException {
        Connection wrappedCon = myConnection.getWrappedCon();
        if (wrappedCon != null) {
            dbLock.readLock().unlock();

            openConnections.decrementAndGet();

            // Closing the pooled connection returns it to the JdbcConnectionPool rather than
            // closing the physical connection.
            wrappedCon.close();
        }
    }

    /**
     * Replace the main DB with the tmp DB.
     */
    private void replaceMainDBWithTmp() {
        File tmpDBFIle = new File(dbDir, TMPDB_NAME + dbFileSuffix());
        File mainDBFile = new File(dbDir, DB_NAME + dbFileSuffix());

        try {
            // REPLACE_EXISTING overwrites the main file. A failed move is rethrown as
            // IllegalStateException, which pauseAndCompact catches and logs.
            Files.move(tmpDBFIle.toPath(), mainDBFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOG.info("Unable to rename file: {}", tmpDBFIle.getName());
            throw new IllegalStateException("Unable to replace main DB during DB replace", e);
        }
    }

    private String dbFileSuffix() {
        // The legacy engine uses the ".h2.db" extension; any other options, including the default,
        // use ".mv.db".
        return DB_OPTIONS_PAGESTORE.equals(dbOptionsToUse) ? ".h2.db" : ".mv.db";
    }

    private void configureDatabaseOptions(@Nonnull Connection connection) throws SQLException {
        // Reads the webserver.embedded system property, which is separate from the props-based
        // embedded check used for compaction.
        boolean isRunningEmbedded = Boolean.getBoolean("webserver.embedded");

        /*
         * Configure the database cache size.
         */
        int cacheSize = Integer.getInteger(PROP_EMBEDDED_CACHE_SIZE,
                EMBEDDED_CACHE_SIZE_DEFAULT);

        if (isRunningEmbedded) {
            LOG.debug("Setting the database server cache size to {}kb.", cacheSize);

            try (PreparedStatement stm = connection.prepareStatement("SET CACHE_SIZE ?")) {
                stm.setInt(1, cacheSize);
                stm.execute();
            }
        }

        /*
         * Configure the maximum rows allowed to be stored in memory.
         */
        int maxMemoryRows = Integer.getInteger(PROP_MAX_MEMORY_ROWS,
                MAX_MEM_ROWS_DEFAULT);

        // MAX_MEMORY_ROWS is always set, to 1 unless the system property overrides it.
        LOG.debug("Setting maximum rows to be stored in memory to {}.", maxMemoryRows);
        try (PreparedStatement statement = connection.prepareStatement("SET MAX_MEMORY_ROWS ?")) {
            statement.setInt(1, maxMemoryRows);
            statement.execute();
        }

        // Reads the two settings back, so the log shows the values actually in effect rather than
        // the ones requested.
        if (LOG.isDebugEnabled()) {
            // Output some debug information to tell us what the database settings are currently set to.
            try (PreparedStatement stm = connection.prepareStatement("SELECT name, value FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME IN ('CACHE_SIZE', 'MAX_MEMORY_ROWS')");
                 ResultSet results = stm.executeQuery()){
                while (results.next()) {
                    LOG.debug("Database running with configuration {}:{}", results.getString("NAME"), results.getString("VALUE"));
                }
            }
        }

        // Enabled only when the system property is the string "true", ignoring case.
        boolean enableQueryStatistics = Boolean.getBoolean(PROP_QUERY_STATISTICS_ENABLE);

        if (enableQueryStatistics) {
            LOG.info("Enabling query statistics capture.");

            try (PreparedStatement statement = connection.prepareStatement("SET QUERY_STATISTICS TRUE")) {
                statement.execute();
            }
        }
    }

    @SuppressFBWarnings(value = "HARDCODED_CREDENTIALS", justification = "07/13/18:Intentional:jdoe")
    public void copy() throws Exception {
        long t1 = System.currentTimeMillis();
        LOG.info("Start Copy");
        // Only these tables are carried over into the scratch database. Any other table comes back
        // as created by the migration scripts, and a name missing from the main database makes the
        // select throw and abort the copy.
        String[] tables = {
                "hxstats_disk",
                "hxstats_volume",
                "hxstats_controller",
                "hxstats_interface",
                "cfw_upgrade_log",
                "drive_upgrade_log",
                "iom_service_log",
                "audit_log",
                "key_value_data",
                "counter_data",
                "volume_tags",
                "workloads",
                "mel",
                "batch_log"};

        boolean deleted;
        File tmpDBFIle = new File(dbDir, TMPDB_NAME + dbFileSuffix());
        if (tmpDBFIle.exists()) {
            deleted = tmpDBFIle.delete();
        } else {
            deleted = true;
        }
        if (!deleted) {
            throw new IllegalStateException("Unable to delete existing tmp db");
        }

        // Uses the same engine options as the main database, so the scratch file gets the
        // extension dbFileSuffix expects.
        String newURL = "jdbc:h2:" + dbDir.getAbsolutePath() + "/" + TMPDB_NAME + dbOptionsToUse;
        try(Connection tmpCon = DriverManager.getConnection(newURL, UID, PASSWORD)) {

            configureDatabaseOptions(tmpCon);

            // Builds an empty schema at CURRENT_VERSION by running every script from db-0.sql.
            for (int i = 0; i < CURRENT_VERSION; i++) {
                LOG.info("Migrating from version {} to {}", i, (i + 1));
                initDB("db-"+ i + ".sql", tmpCon);
            }

            // With auto-commit on, each insert commits immediately.
            tmpCon.setAutoCommit(true);

            try (Connection con = getNonPooledEmbeddedConnection()) {
                for (String table : tables) {
                    int rowCount = 0;
                    String selectSQL = "select * from " + table;
                    try (PreparedStatement stm = con.prepareStatement(selectSQL);
                         ResultSet rs = stm.executeQuery()) {

                        int numCols = rs.getMetaData().getColumnCount();

                        // Columns are named in the insert, so they are matched by name rather than
                        // position. For example, a table with columns ID and NAME gives "insert
                        // into audit_log (ID,NAME) values(?,?)".
                        StringBuilder insertStmBuf = new StringBuilder("insert into ");
                        insertStmBuf.append(table);
                        insertStmBuf.append(" (");

                        StringBuilder values = new StringBuilder();

                        for (int i = 1; i <= numCols; i++) {
                            if (i != 1) {
                                insertStmBuf.append(",");
                                values.append(",");
                            }
                            insertStmBuf.append(rs.getMetaData().getColumnName(i));
                            values.append("?");
                        }

                        insertStmBuf.append(") values(");
                        insertStmBuf.append(values);
                        insertStmBuf.append(")");

                        String insertSql = insertStmBuf.toString();

                        try (PreparedStatement insertStm = tmpCon.prepareStatement(insertSql)) {
                            while (rs.next()) {
                                for (int i = 1; i <= numCols; i++) {
                                    insertStm.setObject(i, rs.getObject(i));
                                }
                                insertStm.execute();
                                rowCount++;
                            }
                        }
                    }

                    if (tmpCon.getAutoCommit() == false) {
                        tmpCon.commit();
                    }

                    try (PreparedStatement stm = tmpCon.prepareStatement("select count(*) from " + table);
                         ResultSet rs = stm.executeQuery()) {

                        while (rs.next()) {
                            int tmpRowCount = rs.getInt(1);
                            // A count different from the rows just inserted aborts the copy before
                            // the rename, so the main file is kept.
                            if (tmpRowCount != rowCount) {
                                throw new IllegalStateException("Bad Row Count");
                            }
                        }
                    }
                }
            }

            // Closes the scratch database so its file can be moved over the main one.
            try (PreparedStatement stm = tmpCon.prepareStatement("SHUTDOWN")) {
                stm.execute();
            }
        }

        long t2 = System.currentTimeMillis();
        LOG.info("Copy complete, duration: {}ms", t2 - t1);
    }

    public int getDefragInterval() {
        return defragInterval;
    }

    public void setDefragInterval(int defragInterval) {
        // The interval is in minutes. Zero or less makes scheduleWithFixedDelay throw
        // IllegalArgumentException after the old run has already been cancelled.
        this.defragInterval = defragInterval;
        scheduleDefragRun();
    }

    public Date getLastDefrag() {
        return lastDefrag;
    }

    @Override
    public int getActiveConnectionCount() {
        return openConnections.get();
    }

    @Override
    public int getMaxConnectionCount() {
        // Only return a connection count if the connection pool is running.
        return (connectionPool != null) ? connectionPool.getMaxConnections() : -1;
    }

    @Override
    public void setMaxConnectionCount(int count) {
        // Only set the connection count if the pool is in a running state.
        if (connectionPool != null) {
            // Changes only the current pool. The next startDB builds a pool limited to
            // maximumConnections again, so the change is lost after a compaction or restart.
            connectionPool.setMaxConnections(count);
        }
    }

    private void initMBean(){
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName name = new ObjectName("com.ni.eseries:type=DBManager,name=H2");
                try {
                    // Removing any earlier registration first lets a new instance in the same JVM
                    // take over the name instead of failing. All JMX errors are logged and
                    // construction continues.
                    server.unregisterMBean(name);
                } catch (Throwable t) {
                    // ignored: the MBean may not be registered yet
                }
                server.registerMBean(this, name);
            } catch (Throwable ex) {
                LOG.info("Unable register Storage Device  MBean", ex);
            }
        } catch (Throwable t) {
            LOG.info("Unable register Device Mgr MBean", t);
        }
    }
}
