/*
 * Runs a Berkeley DB JE environment in one home directory as a Guava idle service and hands out
 * entity stores opened in it. startUp creates the directory, copies an external je.properties into
 * it, opens the environment with retries and registers a listener that runs the optional startup
 * task and schedules a periodic free-disk adjustment. getEntityStore opens stores lazily and
 * caches them by name in openStores, checking first that the environment is still valid and
 * reopening it if not. shutDown closes every cached store before the environment, and
 * reopenDatabase runs shutDown then startUp while holding the reentrant shutdownLock. A store
 * named "version" holds the stored schema version, which is compared with the version this code
 * expects when a class incompatibility is found.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.Service;
import com.ni.eseries.aa.devicemgt.bdb.model.DatabaseVersion;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.utils.retry.ExceptionStrategies;
import com.ni.eseries.aa.utils.retry.RetryBuilder;
import com.ni.eseries.aa.utils.retry.RetryStrategies;
import com.ni.eseries.aa.utils.retry.StopStrategies;
import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.DiskLimitException;
import com.sleepycat.je.Durability;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.EnvironmentFailureException;
import com.sleepycat.je.EnvironmentMutableConfig;
import com.sleepycat.je.Put;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.WriteOptions;
import com.sleepycat.je.rep.RestartRequiredException;
import com.sleepycat.je.rep.RollbackException;
import com.sleepycat.je.rep.RollbackProhibitedException;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.StoreConfig;
import com.sleepycat.persist.evolve.DeletedClassException;
import com.sleepycat.persist.evolve.IncompatibleClassException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The basis for managing the DB environment. This is the central point of control for opening, closing, creating environments and stores.
 */
class EnvironmentManager extends AbstractIdleService implements EnvironmentManagerMXBean {

    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentManager.class);

    /**
     * Passed to setCachePercent, so the JE cache takes 5 percent of the JVM's maximum heap.
     */
    private static final int DEFAULT_CACHE_PERCENT = 5;
    /**
     * Upper bound on the environment's disk use in the default config; setMaximumDiskGB can change
     * it at runtime.
     */
    private static final long DEFAULT_MAX_DISK_UTILIZATION_BYTES = SizeUnit.gb.toBytes(10);
    /**
     * Number of attempts in openWithRetries; every failed attempt is followed by a 5 second sleep,
     * so a run that never succeeds waits about 50 seconds in total.
     */
    private static final int MAX_OPEN_RETRY_COUNT = 10;
    /**
     * Number of passes shutDown makes over the open stores before it gives up or rethrows.
     */
    private static final int MAX_CLOSE_RETRY_COUNT = 10;
    private static final int INITIAL_DELAY_SEC = 5;

    /**
     * Fraction of the used space reserved as JE free disk once usage reaches
     * FREE_SPACE_THRESHOLD_GB.
     */
    private static final double FREE_SPACE_DECIMAL = .1;
    private static final int FREE_SPACE_THRESHOLD_GB = 10; //Reserved de minimis free space
    private static final double FREE_SPACE_MAX_THRESHOLD_GB = 10; //Least free space set aside once the used space passes the threshold
    /**
     * Fixed delay between free-space checks; the first check runs as soon as it is scheduled.
     */
    private static final int CHECK_FREE_SPACE_TIME_MINUTES = 30;

    private final Path homePath;
    /**
     * Null until the first successful open and again after shutDown; a reopen replaces it with a
     * new instance.
     */
    private Environment environment;
    private final Supplier<EnvironmentConfig> configSupplier;
    private final Optional<Path> externalConfigurationFile;
    /**
     * Receives the environment from the running listener registered in addRunningListeners.
     */
    private Optional<Consumer<Environment>> startupTask = Optional.empty();
    /**
     * Cache of open stores keyed by store name: "" is the default store and "version" the upgrade
     * store. shutDown closes and removes each entry, and entries that fail to close stay in the
     * map.
     */
    private final Map<String, EntityStore> openStores = new HashMap<>();
    /**
     * Schema version this code expects; handleIncompatibleClass compares it with the version read
     * from the upgrade store.
     */
    private int databaseVersion;
    /**
     * Handle of the scheduled free-space check, or null when none is scheduled.
     */
    private ScheduledFuture futureCheckDatabaseFreeSpace;

    /**
     * Names getEntityStore rejects, because getUpgradeStore already uses "version".
     */
    private ImmutableSet<String> RESTRICTED_ENTITY_STORE_NAMES = ImmutableSet.of( "version" );
    /**
     * Reentrant, so reopenDatabase can hold it while shutDown and startUp each lock it again, and
     * getEntityStore can call checkEnvironmentState, which may reopen, while already holding it.
     */
    private final Lock shutdownLock = new ReentrantLock();
    private static final long LOCK_TIME_OUT_SECONDS = 5;
    /**
     * Static, so turning access off through any instance blocks getEntityStore on every instance
     * in the JVM.
     */
    private static boolean allowEntityStoreAccess = true;

    /**
     * Opens the database environment, retrying on failures that might be recoverable.
     */
    private void openWithRetries() {

        // A successful open returns at once. Every handled failure falls through to the delay
        // below, while RollbackProhibitedException and DiskLimitException leave the method and so
        // make startUp fail.
        for ( int i = 0; i < MAX_OPEN_RETRY_COUNT; i++ ) {

            try {
                openDatabase();
                LOG.info( "Successfully opened database environment" );
                return;
            }
            catch ( RollbackException e ) {
                LOG.warn( "We received a failure starting up due to synchronization issues.", e );
            }
            catch ( RollbackProhibitedException e ) {
                // Rethrown without a delay or another attempt.
                throw e;
            }
            catch ( DeletedClassException | IncompatibleClassException e ) {
                // Logged only; the loop still sleeps and retries.
                LOG.warn( "We found a class versioning problem that is not recoverable!" );
            }
            catch ( RestartRequiredException e ) {
                LOG.warn( "The database requires a restart. Shutting down and retrying...", e );
                // Closes what is open so that the next attempt builds a fresh Environment.
                closeDatabase();
            }
            catch ( EnvironmentFailureException e ) {

                LOG.warn( "Received an environmental failure: {}", e.getReason() );

                boolean unrecoverable = false;
                // Decides whether the files on disk can be kept. The cases marked unrecoverable
                // delete every regular file under the home directory and copy je.properties back,
                // so the next attempt starts from an empty environment when the config allows
                // create, as the default config does.
                switch ( e.getReason() ) {

                    case LOG_FILE_NOT_FOUND:
                    case LOG_UNEXPECTED_FILE_DELETION:
                        LOG.error( "It's likely that someone accidentally deleted some log files to cause exc={}.", e.getReason() );
                        unrecoverable = true;

                        break;

                    case LOG_CHECKSUM:
                    case BTREE_CORRUPTION:
                    case LOG_INTEGRITY:
                        unrecoverable = true;
                        break;

                    case VERSION_MISMATCH:
                        unrecoverable = true;
                        LOG.error( "It's likely that this database was created with a later version of the software and downgraded. We cannot retain this defaultEntityStore!" );
                        break;

                    default:
                        // Unknown reasons are retried with the files left in place.
                        LOG.warn( "An unexpected EnvironmentFailure has been encountered!", e.getReason() );
                }

                if ( unrecoverable ) {
                    removeUnrecoverableStore();
                }
            }
            catch ( DiskLimitException e ) {
                LOG.warn( "We have exceeded the disk limits set for the database and the application!" );
                throw e;
            }
            catch ( DatabaseException e ) {
                // Any other JE failure is retried unchanged.
                LOG.warn( "We received an exception starting the database that we didn't specifically handle.", e );
            }

            try {
                LOG.info( "Waiting {} seconds before re-opening the database. Retry {} / {}", INITIAL_DELAY_SEC, i, MAX_OPEN_RETRY_COUNT );
                TimeUnit.SECONDS.sleep( INITIAL_DELAY_SEC );
            }
            catch ( InterruptedException e ) {
                // Stops the retries with no exception, leaving environment as it was; a later
                // checkEnvironmentState sees it null or closed and reopens.
                LOG.warn( "We were interrupted when waiting to retry opening the database.", e );
                return;
            }

            // True only on the last pass (i = 9). The files are deleted, but the loop then ends
            // without another open attempt, so the environment stays unset until the next reopen.
            if ( i >= MAX_OPEN_RETRY_COUNT - 1 ) {
                LOG.error( "Could not re-open database after {} tries! Attempting to recover.", MAX_OPEN_RETRY_COUNT );
                removeUnrecoverableStore();
            }
        }
    }

    /**
     * Sums the lengths of all regular files below directory and converts the byte total with
     * SizeUnit. Returns 0 when the directory is missing or the walk fails, which makes the
     * free-space check choose the 1 GB case.
     */
    private double getDirectorySize( File directory, SizeUnit desiredSizeUnit ) {
        if ( !directory.exists() ) {
            LOG.error( "Home directory does not exist {}", directory );
            return 0;
        }
        try {
            long sizeInBytes = Files.walk( directory.toPath() )
                    .filter( p -> p.toFile().isFile() )
                    .mapToLong( p -> p.toFile().length() )
                    .sum();

            return desiredSizeUnit.fromBytes( sizeInBytes );
        }
        catch ( IOException e ) {
            LOG.warn( "Could not get size of directory!", e );

            return 0;
        }
    }

    /**
     * Recomputes JE's FREE_DISK reserve from the current size of the home directory. For example,
     * 4 GB used reserves 1 GB. 50 GB used gives 5 GB, raised to the 10 GB floor. 250 GB used gives
     * 25 GB. The cast below truncates, so 123.4 GB used reserves 12 GB.
     */
    private final Runnable checkDatabaseFreeSpace = () -> {

        LOG.debug( "Checking for free space!" );
        // getEnvironment runs checkEnvironmentState, so this periodic task can itself trigger a
        // reopen of an invalid or closed environment.
        Environment env = getEnvironment();
        if ( env != null ) {
            EnvironmentMutableConfig config = env.getMutableConfig();

            //Determine where we stand within our allocated space. If we're less than FREE_SPACE_THRESHOLD_GB, set aside
            //1gb of room for the db; otherwise set aside FREE_SPACE_DECIMAL of the used space, but at least
            //FREE_SPACE_MAX_THRESHOLD_GB.
            double usedSpaceGB = getDirectorySize( getWorkingDirectory(), SizeUnit.gb );
            if ( usedSpaceGB < FREE_SPACE_THRESHOLD_GB ) {
                config.setConfigParam( EnvironmentConfig.FREE_DISK, String.valueOf( SizeUnit.gb.toBytes( 1 ) ) );
            }
            else {
                double freeSpace = usedSpaceGB * FREE_SPACE_DECIMAL;
                freeSpace = freeSpace > FREE_SPACE_MAX_THRESHOLD_GB ? freeSpace : FREE_SPACE_MAX_THRESHOLD_GB;
                config.setConfigParam( EnvironmentConfig.FREE_DISK, String.valueOf( SizeUnit.gb.toBytes( (long)freeSpace ) ) );
            }
            // Applies the new reserve to the running environment without reopening it.
            env.setMutableConfig( config );
        }
        else {
            LOG.warn( "Could not dynamically allocate database free space." );
        }
    };

    /**
     * Deletes the database files and puts je.properties back, since the deletion also removed the
     * copy in the home directory. Failures are logged only, so callers continue as if the deletion
     * had succeeded.
     */
    private void removeUnrecoverableStore() {
        LOG.warn( "We have detected that the defaultEntityStore is unrecoverable. Removing it and defining a clean defaultEntityStore." );
        try {
            removeDatabaseFiles();
            addDatabaseConfigurationFile();
            LOG.warn( "Successfully removed the existing defaultEntityStore." );
        }
        catch ( IOException e ) {
            LOG.error( "Unable to remove the database files!" );
        }
    }

    private void removeDatabaseFiles() throws IOException {
        // Reverse natural order visits deeper paths before their parents. Only regular files are
        // deleted, so the directory tree itself stays, and a file that cannot be deleted is logged
        // rather than thrown.
        Files.walk( homePath )
                .sorted( Ordering.natural().reversed() )
                .filter( Files::isRegularFile )
                .map( Path::toFile )
                .forEach( file -> {
                    LOG.info( "Deleting file={}.", file );
                    if ( !file.delete() ) {
                        LOG.warn( "Unable to delete file={}.", file );
                    }
                } );
    }

    /**
     * Uses the caller's config supplier with no startup task.
     */
    EnvironmentManager( final Path homePath, final int databaseVersion, final Optional<Path> externalConfigurationFile,
                        final Supplier<EnvironmentConfig> configSupplier ) {
        this.homePath = homePath;
        this.databaseVersion = databaseVersion;
        this.externalConfigurationFile = externalConfigurationFile;
        this.configSupplier = configSupplier;
    }

    EnvironmentManager( final Path homePath, final int databaseVersion, final Optional<Path> externalConfigurationFile ) {
        this.homePath = homePath;
        this.databaseVersion = databaseVersion;
        this.externalConfigurationFile = externalConfigurationFile;
        // The default config is built again on every open, because makeEnvironment calls the
        // supplier each time.
        this.configSupplier = this::makeDefaultEnvironmentConfig;
    }

    EnvironmentManager( final Path homePath, final int databaseVersion, final Optional<Path> externalConfigurationFile,
                        final Supplier<EnvironmentConfig> configSupplier,
                        final Optional<Consumer<Environment>> startupTask ) {
        this.homePath = homePath;
        this.databaseVersion = databaseVersion;
        this.externalConfigurationFile = externalConfigurationFile;
        this.configSupplier = configSupplier;
        this.startupTask = startupTask;
    }

    private Environment makeEnvironment( Supplier<EnvironmentConfig> configSupplier ) {
        // Called on every open and reopen, so each Environment gets a newly built config.
        EnvironmentConfig envConfig = configSupplier.get();
        return new Environment( homePath.toFile(), envConfig );
    }

    /**
     * Adds the external configuration file to the db home directory.
     *
     * @throws IOException If there's a copy issue
     */
    private void addDatabaseConfigurationFile() throws IOException {
        // The file is copied only when the source exists and no je.properties is present yet, so
        // an existing copy in the home directory is never overwritten. JE reads je.properties from
        // the environment home when it opens, which is why startUp copies it before opening.
        if ( externalConfigurationFile.isPresent() ) {
            File databaseHome = homePath.toFile();
            File databaseConfigurationFile = externalConfigurationFile.get().toFile();
            File configFileTarget = databaseHome.toPath().resolve( "je.properties" ).toFile();
            if ( databaseConfigurationFile.exists() && !configFileTarget.exists() ) {
                LOG.info( "Adding {} to {}.", "je.properties", databaseHome );
                com.google.common.io.Files.copy( databaseConfigurationFile, configFileTarget );
            }
            else if ( !databaseConfigurationFile.exists() ) {
                LOG.warn( "No database configuration file exists ({})!", databaseConfigurationFile );
            }
            else if ( configFileTarget.exists() ) {
                LOG.debug( "The database configuration file already exists in {}.", databaseHome );
            }
        }
        else {
            LOG.debug( "No external configuration file provided." );
        }
    }

    private File getWorkingDirectory() {
        // The home path as a File, used as the directory measured by the free-space check.
        return homePath.toFile();
    }

    private StoreConfig makeDefaultStoreConfig() {

        // Transactional with allowCreate, so a store that does not exist yet is created on first
        // open.
        return new StoreConfig()
                .setTransactional( true )
                .setAllowCreate( true );
    }

    private EnvironmentConfig makeDefaultEnvironmentConfig() {
        // Reads and writes sync to disk on commit, and replica acknowledgement requires all
        // replicas. The FREE_DISK value set here holds only until the first free-space check
        // replaces it.
        EnvironmentConfig envConfig = new EnvironmentConfig();

        // Configure the environment for the read-write access, and allow create if needed.
        envConfig.setAllowCreate( true )
                .setTransactional( true )
                .setDurability( new Durability( Durability.SyncPolicy.SYNC, Durability.SyncPolicy.SYNC, Durability.ReplicaAckPolicy.ALL ) )
                .setConfigParam( "com.sleepycat.je.util.ConsoleHandler.level", "ALL" )
                .setConfigParam( "com.sleepycat.je.util.FileHandler.level", "ALL" )
                .setConfigParam( EnvironmentConfig.FREE_DISK, DataManagerParams.DEFAULT_FREE_DISK_MINIMUM_BYTES )
                .setConfigParam( "je.stats.collect", "false" )
                .setMaxDisk( DEFAULT_MAX_DISK_UTILIZATION_BYTES )
                .setCachePercent( DEFAULT_CACHE_PERCENT );

        return envConfig;
    }

    @Override
    public void setCachePercent( int percent ) {
        // Not synchronized, and getEnvironment may reopen the environment first; the new
        // percentage is applied to the running environment.
        Environment env = getEnvironment();
        EnvironmentMutableConfig mutableConfig = env.getMutableConfig();
        mutableConfig.setCachePercentVoid( percent );
        env.setMutableConfig( mutableConfig );
    }

    @Override
    public synchronized int getCachePercent() {
        // Returns -1 without reopening when no environment has been opened; otherwise
        // getEnvironment still validates and may reopen.
        if ( environment != null ) {
            return getEnvironment().getConfig().getCachePercent();
        }
        return -1;
    }

    @Override
    public void setMaximumDiskGB( long size ) {
        Environment env = getEnvironment();
        EnvironmentMutableConfig mutableConfig = env.getMutableConfig();
        // Converts whole gigabytes to bytes, so 20 sets a limit of 20 GB in bytes.
        mutableConfig.setMaxDiskVoid( SizeUnit.gb.toBytes( size ) );
        env.setMutableConfig( mutableConfig );
    }

    @Override
    public synchronized long getMaximumDiskGB() {
        if ( environment != null ) {
            // Cast truncates to whole gigabytes, so a limit of 10.5 GB reads as 10.
            return (long)SizeUnit.gb.fromBytes( getEnvironment().getConfig().getMaxDisk() );
        }
        return -1;
    }

    @Override
    protected void shutDown() {
        // Takes the same lock as getEntityStore, so no store can be opened while stores are being
        // closed.
        shutdownLock.lock();
        try {
            LOG.info( "Received a request to shutdown the database environment at home={}", homePath );
            // Each pass tries to close every cached store and removes those that close. The
            // environment is closed only after a pass in which every store closed. If stores keep
            // failing, the method ends after the last pass without an exception and with the
            // environment still open.
            boolean isAllEntityStoresClosed = true;
            for ( int i = 0; i < MAX_CLOSE_RETRY_COUNT; i++ ) {
                isAllEntityStoresClosed = true;
                try {
                    Iterator<EntityStore> iterator = openStores.values().iterator();
                    while ( iterator.hasNext() ) {
                        EntityStore entityStore = iterator.next();
                        try {
                            LOG.info( "Closing [{}] entity store", entityStore.getStoreName() );
                            entityStore.close();
                            iterator.remove();
                        }
                        catch ( Exception e ) {
                            LOG.warn( "Failed to close entity store [{}]", entityStore.getStoreName(), e );
                            isAllEntityStoresClosed = false;
                        }
                    }
                    if ( !openStores.isEmpty() ) {
                        LOG.error( "Could not close all stores! Stores: [{}]", openStores.keySet() );
                        isAllEntityStoresClosed = false;
                    }
                    // When environment is null or already closed, the pass ends without returning
                    // and the remaining passes do the same nothing.
                    if ( isAllEntityStoresClosed && environment != null && !environment.isClosed() ) {
                        LOG.info( "Closing environment at home={}.", environment.getHome() );
                        // Runs log cleaning before close so that reclaimable log files are removed
                        // first.
                        environment.cleanLog(); //Clean out what we can here before shutting down
                        environment.close();
                        environment = null;
                        if ( futureCheckDatabaseFreeSpace != null ) {
                            // Interrupts a free-space check that is running so that it does not
                            // use the closed environment.
                            futureCheckDatabaseFreeSpace.cancel( true );
                            futureCheckDatabaseFreeSpace = null;
                        }
                        LOG.info( "Successfully closed environment." );
                        return;
                    }
                }
                catch ( IllegalStateException e ) {
                    // Only the last pass rethrows; earlier passes log the error and retry at once,
                    // with no delay.
                    if ( i == MAX_CLOSE_RETRY_COUNT - 1 ) {
                        throw e;
                    }
                    LOG.warn( "There are still databases open on this environment! Retry {}/{}", i, MAX_CLOSE_RETRY_COUNT, e );
                }
                catch ( Exception e ) {
                    if ( i == MAX_CLOSE_RETRY_COUNT - 1 ) {
                        throw e;
                    }
                    LOG.warn( "An unexpected exception has occurred when attempting to shutdown the database! Retry {}/{}, e", i, MAX_CLOSE_RETRY_COUNT);
                }
            }
        }
        finally {
            shutdownLock.unlock();
        }
    }

    @Override
    protected void startUp() throws Exception {
        // The steps must stay in this order: the home directory must exist before je.properties
        // can be copied into it, and the copy must be in place before JE opens and reads it.
        shutdownLock.lock();
        try {
            /**
             * Ensures that the home directory exists and is valid
            */
            try {
                Files.createDirectories( homePath );
            }
            catch ( IOException e ) {
                LOG.error( "Unable to define database home!", e );
                throw e;
            }

            /**
             * Prepare the configuration files for the database (copy over an external defaultEntityStore configuration /
             * trouble shooting file)
             */
            try {
                addDatabaseConfigurationFile();
            }
            catch ( IOException e ) {
                // A failed copy is not fatal; the environment opens with its other settings.
                LOG.warn( "Unable to add the database configuration file to the directory!" );
            }

            openWithRetries();

            // Registered after opening so that the listener finds the environment set when the
            // service becomes running.
            addRunningListeners();
        }
        finally {
            shutdownLock.unlock();
        }
    }

    private void addRunningListeners() {
        // Runs on the DatabaseExecutor pool when the service reaches running. An existing schedule
        // is cancelled without interrupting before a new one is made, so only one free-space
        // schedule stays active.
        addListener( new Service.Listener() {
            @Override
            public void running() {
                if ( environment != null ) {
                    startupTask.ifPresent( _task -> _task.accept( environment ) );

                    LOG.info( "Scheduling free disk checks" );
                    if ( futureCheckDatabaseFreeSpace == null ) {
                        futureCheckDatabaseFreeSpace = DatabaseExecutor.getPool().scheduleWithFixedDelay( checkDatabaseFreeSpace, 0, CHECK_FREE_SPACE_TIME_MINUTES, TimeUnit.MINUTES );
                    }
                    else {
                        futureCheckDatabaseFreeSpace.cancel( false );
                        futureCheckDatabaseFreeSpace = DatabaseExecutor.getPool().scheduleWithFixedDelay( checkDatabaseFreeSpace, 0, CHECK_FREE_SPACE_TIME_MINUTES, TimeUnit.MINUTES );
                    }
                }
            }
        }, DatabaseExecutor.getPool() );
    }

    /**
     * Returns the upgrade (version) store, opening it if it is not already open.
     */
    private synchronized EntityStore getUpgradeStore() {
        LOG.debug( "Building a new upgrade entity defaultEntityStore." );

        if ( openStores.containsKey( "version" ) ) {
            return openStores.get( "version" );
        }
        EntityStore upgradeStore = new EntityStore( environment, "version", makeDefaultStoreConfig() );
        openStores.put( upgradeStore.getStoreName(), upgradeStore );

        return upgradeStore;
    }

    /**
     * Returns the entity store specifically requested. Defaults to an "unnamed" entity store which is the central holding
     * place for database objects that are not organized into a specific group.
     * <p>
     * Checks the environment state first and opens the store if it's not already open.
     *
     * @throws DatabaseException, IllegalStateException
     */
    public EntityStore getEntityStore( @Nullable String name, @Nullable StoreConfig storeConfig ) {
        try {
            if ( !allowEntityStoreAccess ) {
                throw new DatabaseClosedException( "Unable to retrieve EntityStore due to 'allowEntityStoreAccess' being disabled.", null );
            }
            // Waits at most 5 seconds, so a caller blocked by a long shutDown or reopen gets
            // DatabaseClosedException instead of hanging.
            if ( shutdownLock.tryLock( LOCK_TIME_OUT_SECONDS, TimeUnit.SECONDS ) ) {
                try {
                    // May reopen the environment while this thread holds the lock, which works
                    // only because the lock is reentrant.
                    checkEnvironmentState();

                    final String entityStoreName = MoreObjects.firstNonNull( name, "" );

                    if ( openStores.containsKey( entityStoreName ) ) {
                        if ( LOG.isTraceEnabled() ) {
                            LOG.trace( "Retrieved entityStore [{}]", entityStoreName );
                        }
                        return openStores.get( entityStoreName );
                    }

                    return RetryBuilder
                            .<EntityStore>newRetryBuilder()
                            .withRetryStrategy( RetryStrategies.fixedRetry( 5, 1L ) )
                            .withExceptionStrategy( ExceptionStrategies.stopException( IllegalArgumentException.class ) )
                            .withStopStrategy( StopStrategies.alwaysStop() )
                            .build()
                            .call( () -> {
                        try {
                            EntityStore store;
                            // The default store always uses makeDefaultStoreConfig, ignoring the
                            // storeConfig argument.
                            if ( entityStoreName.equals( "" ) ) {
                                LOG.info( "Opening the default entity store." );
                                store = new EntityStore( environment, "", makeDefaultStoreConfig() );
                            }
                            else if ( RESTRICTED_ENTITY_STORE_NAMES.contains( entityStoreName ) ) { //Restrict system reserved store names
                                LOG.warn( "Specified entityStore [{}] is a restricted illegal entityStore name!", entityStoreName );
                                throw new IllegalArgumentException( "Specified entityStore [" + entityStoreName + "] is a restricted illegal entityStore name!", null );
                            }
                            else {
                                LOG.info( "Opening a new entityStore {}", entityStoreName );
                                // A null storeConfig falls back to the default transactional
                                // config.
                                StoreConfig storeConfigToUse = MoreObjects.firstNonNull( storeConfig, makeDefaultStoreConfig() );
                                store = new EntityStore( environment, entityStoreName, storeConfigToUse );
                            }

                            // Cached under the name the store reports, so later calls with the
                            // same name hit the cache.
                            openStores.put( store.getStoreName(), store );
                            return store;
                        }
                        catch ( IncompatibleClassException e ) {
                            // Recovery may truncate or delete data and reopen the environment, but
                            // the exception is still rethrown, so the caller sees the failure of
                            // this attempt.
                            handleIncompatibleClass( entityStoreName, e );
                            throw e;
                        }
                    } );
                }
                finally {
                    shutdownLock.unlock();
                }
            }

            LOG.warn( "Unable to obtain lock when attempting to get entityStore" );
            throw new DatabaseClosedException( "Unable to retrieve EntityStore due to the shutdown lockTimeout.", null );
        }
        catch ( InterruptedException e ) {
            LOG.warn( "Shutdown lock interrupted attempting to get entityStore" );
            throw new DatabaseClosedException( "Unable to retrieve EntityStore due to an interrupted shutdown lock.", null );
        }
    }

    /**
     * Returns an unnamed EntityStore
     */
    public EntityStore getEntityStore() {
        return getEntityStore( null, null );
    }

    /**
     * Close a named EntityStore
     *
     * @param name The name of the EntityStore to close
     */
    public void closeEntityStore( final String name ) {
        // The check runs before the lock is taken; an unknown name does nothing.
        if ( openStores.containsKey( name ) ) {
            shutdownLock.lock();
            try {
                openStores.get( name ).close();
                openStores.remove( name );
            }
            finally {
                shutdownLock.unlock();
            }
        }
    }

    @Override
    public synchronized Set<String> getOpenEntityNames() {
        // Returns the HashMap's live key set view, so it changes as stores are opened and closed.
        return openStores.keySet();
    }

    /**
     * Creates the environment from the configured supplier.
     *
     * @throws DatabaseException
     */
    private void openDatabase() throws DatabaseException {

        // The field is assigned only when construction succeeds, so a failed open leaves the
        // previous value in place.
        this.environment = makeEnvironment( configSupplier );
    }

    /**
     * Tries to recover from a class incompatibility. If the stored database version is newer than the one this code
     * expects, the whole database is removed; otherwise the databases of the given store are truncated. The database
     * is reopened afterwards.
     *
     * @param entityStoreName The name of the defaultEntityStore, or the classname of the classes
     */
    private void handleIncompatibleClass( String entityStoreName, IncompatibleClassException incompatibleClassException ) {
        LOG.error( "Failed to initialize entityStore {} due to an incompatible class change!", entityStoreName, incompatibleClassException );
        try {
            // Reading the version opens the upgrade store, which can itself throw and so send
            // recovery to the delete-everything path.
            DatabaseVersion version = getDatabaseVersion();
            if ( version != null ) {
                LOG.info( "Current Database version is {}. Code base intended for database version {}", version, databaseVersion );
                if ( version.getVersion() > databaseVersion ) {
                    LOG.info( "The database was downgraded. Removing entire bdb database and starting over" );
                    closeDatabase();
                    removeUnrecoverableStore();
                }
                else {
                    LOG.error( "We have detected an incompatible class version: It is likely that a schema migration was not properly applied!" );
                    truncateEntityStore( entityStoreName );
                }
            }
            else {
                LOG.error( "We have detected an incompatible null class version: It is likely that a schema migration was not properly applied!" );
                truncateEntityStore( entityStoreName );
            }
        }
        catch ( Exception e ) {
            LOG.error( "Error trying to recover from incompatible class exception!!", e );
            closeDatabase();
            removeUnrecoverableStore();
        }
        reopenDatabase();
    }

    private void truncateEntityStore( String entityStoreName ) {
        // Matches names that hold #storeName# with at least one character on each side, as in
        // persist#orders#com.example.Order for the store "orders". For the default store "", the
        // pattern looks for two adjacent # characters.
        final Pattern secondaryPattern = Pattern.compile( ".+?#" + entityStoreName + "#.+?$" ); //Matches the database names belonging to the store
        List<String> databaseNames = environment.getDatabaseNames().stream().filter(
                secondaryPattern.asPredicate() ).collect( Collectors.toList() );

        for ( String databaseName : databaseNames ) {
            LOG.info( "truncating {}", databaseName );
            // Truncates without a caller transaction and without counting the removed records.
            environment.truncateDatabase( null, databaseName, false );
        }

        LOG.info( "Successfully truncated all databases" );
    }

    @Nullable
    synchronized DatabaseVersion getDatabaseVersion() {
        // The upgrade store is opened on demand, so calling this also adds "version" to
        // openStores.
        PrimaryIndex<Integer, DatabaseVersion> index = getUpgradeStore().getPrimaryIndex( Integer.class, DatabaseVersion.class );
        // Null bounds make the cursor span the whole index, so first() returns the record with the
        // lowest key, or null when the store is empty.
        try (EntityCursor<DatabaseVersion> cursor = index.entities( null, null, true, null, true, CursorConfig.DEFAULT )) {
            return cursor.first();
        }
    }

    synchronized void setDatabaseVersion( int version ) {
        try {
            DatabaseVersion databaseVersion = getDatabaseVersion();
            // A missing record is reported as version 0 in the log line below.
            int currentVersion = databaseVersion == null ? 0 : databaseVersion.getVersion();
            Transaction transaction = getUpgradeStore().getEnvironment().beginTransaction( null, null );
            try {
                // Removes all DatabaseVersion records so that the put below leaves exactly one.
                getUpgradeStore().truncateClass( DatabaseVersion.class );
                transaction.commit();
            }
            finally {
                transaction.abort();
            }

            PrimaryIndex<Integer, DatabaseVersion> index = getUpgradeStore().getPrimaryIndex( Integer.class, DatabaseVersion.class );

            // Put.OVERWRITE replaces any record with the same key.
            index.put( null, new DatabaseVersion( version ), Put.OVERWRITE, new WriteOptions() );
            LOG.info( "Upgraded internal database from version {} to version {}", currentVersion, getDatabaseVersion() );
        }
        catch ( Exception e ) {
            // Failures are logged only; the caller cannot tell whether the version was written.
            LOG.warn( "error", e );
        }
    }

    /**
     * Determines if the current environment (BDB) instance is in a valid state and re-opens the database if the
     * environment is missing, closed or no longer valid.
     * <p>
     * If the check itself fails, a re-open is attempted and the failure is rethrown.
     */
    private void checkEnvironmentState() {
        try {
            if ( environment == null || environment.isClosed() ) {
                LOG.info( "Database environment is closed! Attempting to re-open the database." );
                reopenDatabase();
            }

            // If the reopen above left environment null, this call throws and the catch block
            // below reopens once more before rethrowing.
            if ( !environment.isValid() ) {
                LOG.warn( "The database is no longer valid. Attempting to re-open the database. Reason: {}", environment.getInvalidatingException().getReason() );
                reopenDatabase();
            }
        }
        catch ( Exception e ) {
            LOG.error( "We could not properly check environment state!", e );
            reopenDatabase();
            throw e;
        }
    }

    /**
     * A reopen replaces the instance, so a reference kept across calls can point to a closed
     * environment.
     */
    public Environment getEnvironment() {
        checkEnvironmentState();
        return environment;
    }

    @Override
    public void disableEntityStoreAccess() {
        // The flag is cleared before shutDown, so getEntityStore calls made during the shutdown
        // already fail at once.
        allowEntityStoreAccess = false;
        shutDown();
    }

    @Override
    public void enableEntityStoreAccess() {
        allowEntityStoreAccess = true;
    }

    @Override
    public boolean isAllowEntityStoreAccess() {
        return allowEntityStoreAccess;
    }

    @Override
    public void reopenDatabase() {
        LOG.info( "Re-opening the database." );

        shutdownLock.lock();
        try {
            shutDown();
            startUp();
        }
        catch ( Exception e ) {
            LOG.error( "Error re-opening the database!", e );
        }
        finally {
            shutdownLock.unlock();
        }
    }

    @Override
    public void closeDatabase() {
        shutDown();
    }

    @Override
    public synchronized RowCount[] getRecordCounts() {
        List<RowCount> counts = new ArrayList<>();

        for ( EntityStore store : openStores.values() ) {
            for ( String name : store.getEnvironment().getDatabaseNames() ) {
                try (Database db = store.getEnvironment().openDatabase( null, name, new DatabaseConfig().setUseExistingConfig( true ).setReadOnly( true ) )) {
                    long count = db.count();
                    counts.add( new RowCount( name, count ) );
                }
                catch ( Throwable e ) {
                    LOG.warn( "Failure retrieving RecordCounts!", e );
                }
            }
        }
        return counts.toArray( new RowCount[counts.size()] );
    }
}
