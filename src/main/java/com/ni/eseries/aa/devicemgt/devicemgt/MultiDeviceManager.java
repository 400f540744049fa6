/*
 * Keeps the registry of managed storage systems, their folders and their metadata tags, and
 * persists all three to one XML file. It also hands out short-lived stateless devices to each
 * client. The constructor wires things up in a fixed order: services start, saved data loads, the
 * MBeans register, the one-minute autosave chain begins and the all-systems folder is ensured.
 * Registered devices, folders and tags each sit in their own map behind their own read-write lock,
 * and save() snapshots all three before writing the file outside the locks. Stateless devices live
 * only in a two-level Guava cache keyed by client id and by paths plus WWN; they are never saved
 * and are closed when evicted.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.ExecutorServices;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.RefreshRequestToken;
import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolClientStrategy;
import com.ni.eseries.aa.devicemgt.XmlDataHandler;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseManager;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseManagerFactoryImpl;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.connection.DeviceConnectionPool;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.service.ServiceListener;
import com.ni.eseries.aa.devicemgt.devicemgt.service.ServiceManagerListener;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCacheFactory;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.Folder;
import com.ni.eseries.aa.devicemgt.model.MetadataTag;
import com.ni.eseries.aa.devicemgt.model.RemoteArrayData;
import com.ni.eseries.aa.devicemgt.model.Rule;
import com.ni.eseries.aa.devicemgt.model.StorageSystemCreateRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.LoggingFilter;
import com.ni.eseries.aa.restapi.beans.AddStorageSystemReturn;
import com.ni.eseries.aa.restapi.beans.KeyValue;
import com.ni.eseries.aa.restapi.beans.MetadataTagCreateRequest;
import com.ni.eseries.aa.restapi.beans.MetadataTagUpdateRequest;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.beans.StorageSystemUpdateRequest;
import com.ni.eseries.aa.restapi.beans.ValueUpdateRequest;
import com.ni.eseries.aa.utils.retry.RetryBuilder;
import com.ni.eseries.aa.utils.retry.RetryException;
import com.ni.eseries.aa.utils.retry.RetryStrategies;
import com.ni.eseries.aa.utils.retry.StopStrategies;

import devmgr.api.rpc.Client;
import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.RPCError;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.RemoteArrayAuthenticator;
import devmgr.api.symbol.RemoteMirrorAuthenticator;
import devmgr.api.symbol.SAIdentifier;
import devmgr.api.symbolutils.ByteUtils;
import devmgr.api.symbolutils.SYMbolRVMAuthGen;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both the device manager and its JMX view; initMBean registers this same instance as
 * an MBean, so monitoring tools read the counters below as well as ordinary callers.
 */
@SuppressWarnings("Guava")
public class MultiDeviceManager implements DeviceManager, MultiDeviceManagerMXBean {

    /**
     * Shared non-blocking scheduler used for the service listeners, for the autosave chain and by
     * every StorageDevice created here; stop() shuts it down.
     */
    private final ListeningScheduledExecutorService pool;
    /**
     * One selector manager is handed to each StorageDevice; it is also registered as its own MBean
     * and is stopped near the end of stop().
     */
    private final SelectManager selectManager;
    /**
     * Guards idToDeviceMap; readers copy what they need under the read lock so their results stay
     * usable after unlock.
     */
    private final ReadWriteLock deviceLock = new ReentrantReadWriteLock();
    /**
     * Registered devices keyed by their metadata id; loadData swaps in a whole new map under the
     * write lock rather than editing this one.
     */
    private Map<String, StorageDevice> idToDeviceMap = new HashMap<>();
    /**
     * Maps a client id to that client's LoadingCache of stateless devices; it is built at the end
     * of the constructor so it picks up the parsed expiry.
     */
    private Cache<String, LoadingCache<String, StorageDevice>> statelessCache;
    /**
     * Guards folderMap; when both locks are held, folder code takes this lock first and deviceLock
     * second, as when addFolder calls validateDeviceIds.
     */
    private final ReadWriteLock folderLock = new ReentrantReadWriteLock();
    /**
     * Folders keyed by folder id; updates put an edited copy in place of a Folder instead of
     * changing the stored one.
     */
    private Map<String, Folder> folderMap = new HashMap<>();
    /**
     * Tag definitions keyed by tag id, not by tag key, so any lookup by key has to scan the
     * values.
     */
    private Map<String, MetadataTag> tagMap = new HashMap<>();
    private final ReadWriteLock tagLock = new ReentrantReadWriteLock();
    /**
     * Write-locked around each pass that edits tag lists inside device metadata, so the per-device
     * edits of deleteTag and updateTags never interleave.
     */
    private final ReadWriteLock tagUpdateLock = new ReentrantReadWriteLock();

    /**
     * Property naming the XML data file; the constructor defaults it to arraydata.xml.
     */
    public static final String PROP_ARRAYDATA_FILENAME = "devicemgt.arraydata.file";
    /**
     * Directory of the data file; it is read from props, then from the JVM system property of the
     * same name, then from user.home, then the current directory is used.
     */
    public static final String PROP_ARRAYDATA_DIRNAME = "devicemgt.arraydata.dir";
    /**
     * Seconds a stateless device may sit idle before eviction; a whole client cache idles out
     * after twice that time.
     */
    public static final String PROP_STATELESS_CACHE_EXPIRE = "stateless.cache.expire";

    private static final Logger LOG = LoggerFactory.getLogger(MultiDeviceManager.class);
    /**
     * Source for loadData and target for save(); it is fixed at construction.
     */
    private final File xmlFile;
    private final ServiceManager serviceManager;
    /**
     * Value in seconds; it stays at 300 when the configured property is not an integer.
     */
    private int statelessCacheExpire = 300; //5 min
    private final Properties props;

    /**
     * new Properties(props) makes props the defaults table of an empty object, so getProperty
     * reads through to the configured values while setProperty on the result leaves props
     * untouched.
     */
    @Override
    public Properties getConfiguredProperties() {
        // Defensive copy
        return new Properties(props);
    }

    /**
     * When false, addStorageSystem returns the id of an existing matching system instead of adding
     * a second one.
     */
    private boolean allowDuplicateArrays = false;
    /**
     * Serializes addStorageSystem, so two concurrent requests can't both pass the duplicate check
     * and register the same system twice.
     */
    private final Object addSystemLock = new Object();

    /**
     * Applied to each StorageDevice's connection pool when the device is created;
     * setUseConnectionPool also pushes a change to the devices already registered.
     */
    boolean useConnectionPool = true;

    /**
     * Parsed once from devicemgt.symbolclientstrategy and passed to every device created here.
     */
    private final SymbolClientStrategy symbolClientStrategy;

    /**
     * Startup runs in this order: services start asynchronously, saved data loads, the MBeans
     * register, autosave is queued, the all-systems folder is ensured and saved, and the event
     * queue is seeded. Only then does it wait up to five seconds for the services to report
     * healthy. An exception from loadData or an unknown strategy name propagates and aborts
     * construction.
     */
    @Inject
    MultiDeviceManager(Properties props) throws Exception {
        this.pool = ExecutorServices.getNonBlockingPool();
        this.props = props;

        // Boolean.valueOf yields true only for a case-insensitive "true", so any other text keeps
        // duplicate checking on.
        allowDuplicateArrays = Boolean.valueOf(props.getProperty("devicemgr.allowdupsystems", "false"));

        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, which
        // aborts construction; the default is httpsPreferred.
        symbolClientStrategy = SymbolClientStrategy.valueOf(props.getProperty("devicemgt.symbolclientstrategy",
            SymbolClientStrategy.httpsPreferred.name()));
        LOG.info("Using SYMbol client strategy {}", symbolClientStrategy);

        selectManager = new SelectManager("Device Manager");

        // A security setup failure is only logged; construction goes on and devices are still
        // created.
        try {
            ControllerClientSecurityManager.initialize(props);
        } catch (GeneralSecurityException e) {
            LOG.error("Unable to initialize ControllerClientSecurityManager", e);
        }

        // Both services get listeners that run on the pool, and they are managed together by one
        // ServiceManager.
        final Set<? extends Service> services = Sets.<Service>newHashSet(MelCacheFactory.getMelCache(),
                AuditLogServiceFactory.getService());

        for (Service service : services) {
            service.addListener(new ServiceListener(service), pool);
        }

        serviceManager = new ServiceManager(services);
        serviceManager.addListener(new ServiceManagerListener(serviceManager), pool);
        // startAsync returns at once; the health wait comes at the end of the constructor, so the
        // rest of startup overlaps with the services starting.
        serviceManager.startAsync();


        // Fallback chain for the data directory, from lowest priority up: the current directory,
        // then user.home, then the JVM property, and finally props, which is applied below.
        String temp = System.getProperty("user.home", ".");
        String sysDefinedDir = System.getProperties().getProperty(PROP_ARRAYDATA_DIRNAME, temp);

        boolean skipAutoDiscover = Boolean.valueOf(props.getProperty
                ("skip.autodiscover.managementpaths", Boolean.FALSE.toString()));
        if (skipAutoDiscover) {
            LOG.info("skip.autodiscover.managementpaths has been activated. Only management paths provided at " +
                    "StorageSystem creation time will be used for management.");
        }
        LOG.info("skip.autodiscover.managementpaths: {}", skipAutoDiscover);

        setupFirmwareService();

        // props wins over the system property. For example, with neither set and user.home at
        // /home/a, the data file becomes /home/a/arraydata.xml.
        String defDir = props.getProperty(PROP_ARRAYDATA_DIRNAME, sysDefinedDir);
        LOG.info("Using array data path: '" + defDir + "'");
        String fileName = props.getProperty(PROP_ARRAYDATA_FILENAME, "arraydata.xml");
        LOG.info("Using array data file '" + fileName + "'");

        xmlFile = new File(defDir, fileName);

        // A missing file means a first start with no systems, folders or tags; the first save()
        // creates it.
        if (xmlFile.exists()) {
            loadData();
        }

        initMBean();

        // Schedules the first autosave check one minute out; doAutoSav then re-queues itself.
        queueAutoSave();

        // Runs after loadData so that a loaded folder with this id is kept; the method always
        // calls save(), so the file is written on every start.
        addMagicAllArraysFolder();

        // The event queue is seeded with the devices loaded above; stop() shuts it down and
        // tolerates a queue that was never initialized.
        if (!DeviceManagerConfigOptions.isEventBrokerDisabled()) {
            EventQueue.init(getDevices());
        }

        // Example: a value of 60 gives 60-second eviction of devices and 120-second eviction of
        // client caches; a value of "abc" falls back to 300 and 600.
        String statelessCacheExpireStr = props.getProperty(PROP_STATELESS_CACHE_EXPIRE, "" + statelessCacheExpire);
        try {
            statelessCacheExpire = Integer.parseInt(statelessCacheExpireStr);
        } catch (NumberFormatException ex) {
            statelessCacheExpire = 300;
        }

        // Outer cache of per-client caches. It holds at most 1000 clients and drops each one after
        // twice the device idle time without access. Dropping a client closes every device still
        // in its inner cache.
        statelessCache = CacheBuilder.newBuilder()
                .maximumSize(1000)
                .expireAfterAccess(statelessCacheExpire * 2, TimeUnit.SECONDS)
                .removalListener(new RemovalListener<String, LoadingCache<String, StorageDevice>>() {
                    @Override
                    public void onRemoval(RemovalNotification<String, LoadingCache<String, StorageDevice>> removal) {
                        // Nothing is invalidated in the evicted inner cache, so its own removal
                        // listener does not close these devices; they are closed one by one here.
                        LoadingCache<String, StorageDevice> deviceCache = removal.getValue();
                        for (Entry<String, StorageDevice> entry : deviceCache.asMap().entrySet()) {
                            entry.getValue().close();
                        }
                    }
                })
                .build();

        // Waits at most five seconds; a timeout or a failed service is logged and the manager is
        // still constructed.
        try {
            serviceManager.awaitHealthy(5, TimeUnit.SECONDS);
        } catch (TimeoutException exception) {
            LOG.warn("Timed out waiting for services to startup. Some services may not have finished initializing!");
        } catch (IllegalStateException exception) {
            LOG.warn("A service has failed to successfully startup!", exception);
        }
    }

    /**
     * An absolute firmware.repository.path is used as it is, and a relative one is resolved under
     * dataDirectory, which defaults to user.home. For example, "firmware" with dataDirectory /data
     * gives /data/firmware. Any failure is logged and swallowed so construction continues.
     */
    @Override
    public void setupFirmwareService() {
        try {
            String firmwarePath = props.getProperty("firmware.repository.path", "firmware");

            String dataDirectory = props.getProperty("dataDirectory", System.getProperty("user.home", "."));
            Path repoPath = FileSystems.getDefault().getPath(firmwarePath);
            if(!repoPath.isAbsolute()) {
                repoPath = FileSystems.getDefault().getPath(dataDirectory, firmwarePath);
            }
            FirmwareManagementService.init(this, repoPath);
        } catch (Exception e) {
            LOG.warn("Error initializing the FirmwareManagementService!", e);
        }
    }

    /**
     * Shuts down in this order: registered devices, stateless devices, stats, services with a
     * five-second wait, the pool with a three-second wait, the database, the selector and the
     * event queue. Failures in the service, database and event-queue steps are logged so the later
     * steps still run.
     */
    @Override
    public void stop() {
        try {
            deviceLock.readLock().lock();
            for (StorageDevice d : idToDeviceMap.values()) {
                d.close();
            }
        } finally {
            deviceLock.readLock().unlock();
        }

        // Stateless devices are closed in place; the caches are not invalidated, so their removal
        // listeners do not close these devices again.
        for (Entry<String, LoadingCache<String, StorageDevice>> clientCacheEntry : statelessCache.asMap().entrySet()) {
            for (Entry<String, StorageDevice> entry : clientCacheEntry.getValue().asMap().entrySet()) {
                entry.getValue().close();
            }
        }

        StatsManager.deinit();

        try {
            serviceManager.stopAsync();
            serviceManager.awaitStopped(5, TimeUnit.SECONDS);
        } catch (TimeoutException exception) {
            LOG.warn("Received a timeout waiting for the ServiceManager to completely shutdown.", exception);
        } catch (RejectedExecutionException exception) {
            LOG.warn("A scheduled task was rejected on shutdown; was the threadPool shutdown?", exception);
        } catch (Exception e) {
            LOG.warn("Error stopping service", e);
        }

        if (null != pool) {
            pool.shutdown();
            try {
                pool.awaitTermination(3, TimeUnit.SECONDS);
                // shutdownNow returns the tasks that never started, and a non-zero count is
                // logged. An interrupt during the wait skips this step.
                int n = pool.shutdownNow().size();
                if (n > 0) {
                    LOG.warn("Timeout waiting for pool shutdown! {} threads remaining.", n);
                }
            } catch (InterruptedException ie) {
            }
        }


        // The database manager is obtained from a new factory and closed; any error is logged.
        DatabaseManager dbManager = new DatabaseManagerFactoryImpl().getDatabaseManager();
        try {
            dbManager.close();
        } catch (Exception ex) {
            LOG.warn("Failure closing down the DatabaseManager.", ex);
        }

        if (null != selectManager) {
            selectManager.stop();
        }


        try {
            // A SanModelException from getInstance is treated as the queue never having been
            // initialized, which happens when the constructor skipped it because the event broker
            // was disabled.
            EventQueue eventQueue = EventQueue.getInstance();
            eventQueue.shutdown();
        } catch (SanModelException ex){
            LOG.warn("Event system is not initialized.", ex);
        }
    }

    /**
     * Counts registered devices only; stateless devices in the caches are not included.
     */
    @Override
    public int getSystemCount() {
        int ret;
        try {
            deviceLock.readLock().lock();
            ret = idToDeviceMap.values().size();
        } finally {
            deviceLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Counts registered devices whose status is neither offline nor neverContacted.
     */
    @Override
    public int getOnlineSystemCount() {
        return getOnlineDevices().size();
    }

    /**
     * The pool's queued-task statistic is a long and is cast to int here.
     */
    @Override
    public int getQueuedTaskCount() {
        return (int) ExecutorServices.getNonBlockingPoolStatistics().getQueuedTasks();
    }

    @Override
    public int getProcessingTaskCount() {
        return ExecutorServices.getNonBlockingPoolStatistics().getProcessingTasks();
    }

    @Override
    public long getTotalTasksCompleted() {
        return ExecutorServices.getNonBlockingPoolStatistics().getCompletedTasks();
    }

    @Override
    public long getRequestCount() {
        return LoggingFilter.getRequestCount();
    }

    @Override
    public int getNumberOfSelectChannels() {
        return selectManager.getNumberOfChannels();
    }

    /**
     * Reports the thread count of the blocking pool, not of the non-blocking pool held in
     * this.pool.
     */
    @Override
    public int getThreadPoolSize() {
        return ExecutorServices.getBlockingPoolThreadCount();
    }

    /**
     * Maps each registered device id to the active-connection count of its pool; the map is built
     * under the read lock and belongs to the caller.
     */
    @Override
    public Map<String, Integer> getNumberOfActiveConnections() {
        Map<String, Integer> counters;
        try {
            deviceLock.readLock().lock();
            counters = new HashMap<>(idToDeviceMap.size());
            for (StorageDevice d : idToDeviceMap.values()) {
                DeviceConnectionPool conPool = d.getConPool();
                int x = conPool.getActiveConnections();
                counters.put(d.getId(), x);
            }
        } finally {
            deviceLock.readLock().unlock();
        }
        return counters;
    }

    /**
     * Same shape as getNumberOfActiveConnections, but counts open connections.
     */
    @Override
    public Map<String, Integer> getNumberOfOpenConnections() {
        Map<String, Integer> counters;
        try {
            deviceLock.readLock().lock();
            counters = new HashMap<>(idToDeviceMap.size());
            for (StorageDevice d : idToDeviceMap.values()) {
                DeviceConnectionPool conPool = d.getConPool();
                int x = conPool.getOpenConnections();
                counters.put(d.getId(), x);
            }
        } finally {
            deviceLock.readLock().unlock();
        }
        return counters;
    }

    @Override
    public SelectManager getSelectManager() {
        return selectManager;
    }

    @Override
    public boolean isUseConnectionPool() {
        return useConnectionPool;
    }

    /**
     * Synchronized on this, so it doesn't race another toggle, save() or createStatelessDevice.
     * The flag is set first and then pushed to each registered device. Stateless devices already
     * in the caches keep their current setting, while any device created afterwards picks up the
     * new flag.
     */
    @Override
    public synchronized void setUseConnectionPool(boolean b) {
        this.useConnectionPool = b;
        deviceLock.readLock().lock();
        try {
            for(StorageDevice d: idToDeviceMap.values()) {
                d.getConPool().setUseConnectionPool(b);
            }
        } finally {
            deviceLock.readLock().unlock();
        }
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    /**
     * Returns the same non-blocking pool that stop() shuts down.
     */
    @Override
    public ScheduledExecutorService getThreadPool() {
        return pool;
    }

    /**
     * Registers this manager and the select manager under fixed ObjectNames. Each name is
     * unregistered first so that a registration left by an earlier instance in the same JVM is
     * replaced; any error from that unregister, such as the name not being registered, is ignored.
     * Registration failures are logged at info level and never stop construction.
     */
    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName name = new ObjectName("com.ni.eseries:type=MultiDeviceManager");
                try {
                    server.unregisterMBean(name);
                } catch (Throwable tt) {
                }
                server.registerMBean(this, name);
            } catch (Throwable t) {
                LOG.info("Unable register Device Mgr MBean", t);
            }

            try {
                ObjectName name = new ObjectName("com.ni.eseries:type=SelectManager,name=Device Selector Manager");
                try {
                    server.unregisterMBean(name);
                } catch (Throwable tt) {
                }
                server.registerMBean(selectManager, name);
            } catch (Throwable t) {
                LOG.info("Unable register Select Mgr MBean", t);
            }

        } catch (Throwable t) {
            LOG.info("Unable register Device Mgr MBean", t);
        }
    }

    /**
     * Schedules a single run one minute ahead; the repetition comes from doAutoSav calling this
     * method again.
     */
    private void queueAutoSave() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                doAutoSav();
            }
        };
        pool.schedule(run, 1, TimeUnit.MINUTES);
    }

    /**
     * Saves only when at least one registered device reports dirty, and save() then clears the
     * flags. An error from save is logged and the chain is re-queued regardless, so one failed
     * save does not end autosaving.
     */
    private void doAutoSav() {
        boolean needSaving = false;
        try {
            deviceLock.readLock().lock();
            for (StorageDevice d : idToDeviceMap.values()) {
                if (d.isDirty()) {
                    needSaving = true;
                    break;
                }
            }
        } finally {
            deviceLock.readLock().unlock();
        }

        if (needSaving) {
            try {
                save();
            } catch (Throwable t) {
                LOG.info("Error in auto save thread", t);
            }
        }

        queueAutoSave();
    }

    /***********************
     * Data methods         *
     ***********************/

    public void loadData() throws Exception {
        // Parses xmlFile and builds and starts one StorageDevice per stored ArrayMetaData, keyed
        // by its metadata id. The new map is then swapped in under the write lock, so readers see
        // either the old map or the complete new one.
        XmlDataHandler handler = new XmlDataHandler();
        handler.loadDataFromFile(xmlFile);
        Map<String, ArrayMetaData> metaDataMap = handler.getArrayData();

        Map<String, StorageDevice> tmpMap = new HashMap<>();
        for (ArrayMetaData x : metaDataMap.values()) {
            StorageDevice d = new StorageDevice(pool, selectManager, props, symbolClientStrategy);
            d.getConPool().setUseConnectionPool(useConnectionPool);
            d.setMetaData(x);
            d.start();
            tmpMap.put(x.getId(), d);
        }

        try {
            deviceLock.writeLock().lock();
            idToDeviceMap = tmpMap;
        } finally {
            deviceLock.writeLock().unlock();

        }
        // Tag and folder maps are replaced wholesale from the same parse, each under its own lock.
        tagLock.writeLock().lock();
        try {
            tagMap = handler.getTagData();
        } finally {
            tagLock.writeLock().unlock();
        }

        try {
            folderLock.writeLock().lock();
            folderMap = handler.getFolderData();
        } finally {
            folderLock.writeLock().unlock();
        }

        // clear out any references to deleted devices
        pruneFolderStorageSystemIds(true);
    }

    /**
     * Returns a started stateless device for this client and path set, creating it on first use.
     * It returns null if the device still reports neverContacted after the retry wait. Devices are
     * cached per client id and per getStatelessClientCacheKey, so repeated calls with the same
     * paths and WWN reuse one device until it idles out.
     */
    @Override
    public StorageDevice getDevice(StatelessRequest statelessRequest) throws SanModelException {

        // Paths and client id are required because they select the inner and outer cache entries.
        if (statelessRequest.getPaths() == null || statelessRequest.getClientid() == null) {
            LOG.error("Missing a parameter for a stateless request");
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.incorrectParameter, null, "Missing a parameter for a stateless request");
        }
        int timeout = 120;
        try {
            timeout = Integer.parseInt(statelessRequest.getTimeout());
        } catch (NumberFormatException ex) {
            timeout = 120;
        }


        StorageDevice device = null;
        LoadingCache<String, StorageDevice> clientCache = null;
        final String clientCacheKey = getStatelessClientCacheKey(statelessRequest);
        StorageDevice ret;
        try {
            // Creates the client's inner cache on first use; it holds up to 1000 devices, each
            // closed when evicted, invalidated or idle for statelessCacheExpire seconds.
            clientCache = statelessCache.get(statelessRequest.getClientid(), new Callable<LoadingCache<String,
                StorageDevice>>() {
                @Override
                public LoadingCache<String, StorageDevice> call() {
                    return CacheBuilder.newBuilder()
                            .maximumSize(1000)
                            .removalListener(new RemovalListener<String, StorageDevice>() {
                                @Override
                                public void onRemoval(RemovalNotification<String, StorageDevice> removal) {
                                    StorageDevice d = removal.getValue();
                                    if (d != null) {
                                        d.close();
                                    }
                                }
                            })
                            .expireAfterAccess(statelessCacheExpire, TimeUnit.SECONDS)
                            .build(new CacheLoader<String, StorageDevice>() {
                                @Override
                                public StorageDevice load(String key) {
                                    return createStatelessDevice(statelessRequest);
                                }
                            });
                }
            });
            // get with a Callable loads through this call's request, so a new device is built from
            // the current request rather than from the request captured by the inner cache's
            // loader.
            device = clientCache.get(clientCacheKey, () -> createStatelessDevice(statelessRequest));
            ret = device;
        } catch (ExecutionException ex) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, ex);
        }

        // Polls through the retry utility while the callable returns true, that is, while the
        // device has not yet been contacted; the two strategies set how often and how long it
        // polls. A RetryException from giving up is only logged, and any other failure becomes
        // unexpectedError.
        try {
            RetryBuilder.newRetryBuilder(RetryStrategies.fixedRetry(24, 5))
                    .withStopStrategy(StopStrategies.rejectedResult(true))
                    .build()
                    .call(() -> ret.getStatus().equals(StorageSystemStatus.neverContacted));
        } catch (RetryException te) {
            LOG.info("Unable to contact stateless device: {}", statelessRequest.getArraywwn(), te);
        } catch (Exception te) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, te);
        }

        // When the device was still never contacted, invalidating the key closes it through the
        // removal listener, it is also closed directly, and the caller gets null.
        if (ret.getStatus().equals(StorageSystemStatus.neverContacted)) {
            clientCache.invalidate(clientCacheKey);
            device.close();
            device = null;
        }
        return device;
    }

    //synchronized to avoid duplicate devices created for stateless requests
    private synchronized StorageDevice createStatelessDevice(StatelessRequest statelessRequest) {
        // Uses the WWN as the device id when one is given and a random UUID otherwise. The device
        // is marked new, started and returned, but never put into idToDeviceMap, so save() never
        // persists it.
        String id = statelessRequest.getArraywwn();
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
        }

        ArrayMetaData data = new ArrayMetaData();
        data.setId(id);
        data.setUrls(statelessRequest.getSortedPaths());
        data.setPasswd(statelessRequest.getSapwd());
        data.setArrayWwn(statelessRequest.getArraywwn());
        Map<String, List<String>> metaTags = new HashMap<>();
        data.setMetaTags(metaTags);

        StorageDevice d = new StorageDevice(pool, selectManager, props, symbolClientStrategy);
        d.setNew(true);
        d.setMetaData(data);
        d.setPassword(statelessRequest.getSapwd());
        d.getConPool().setUseConnectionPool(useConnectionPool);
        d.start();

        return d;
    }

    /**
     * Finds the device under the request's client id and its path/WWN key, removes it from the
     * inner cache and closes it; a miss is reported as objectNotFound. The client's inner cache
     * stays in the outer cache even once it is empty.
     */
    @Override
    public void removeStorageDevice(StatelessRequest statelessRequest) throws SanModelException {
        StorageDevice device = null;
        if (statelessRequest.getPaths() == null || statelessRequest.getClientid() == null) {
            LOG.error("Missing a parameter for a stateless request");
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.incorrectParameter, null, "Missing a parameter for a stateless request");
        }

        final String loadingCacheKey = getStatelessClientCacheKey(statelessRequest);

        // Walks the outer map rather than calling get, so a removal never creates an inner cache
        // for an unknown client.
        Iterator<Entry<String, LoadingCache<String, StorageDevice>>> cacheIterator = statelessCache.asMap()
                .entrySet()
                .iterator();

        while (cacheIterator.hasNext()) {
            Entry<String, LoadingCache<String, StorageDevice>> entry = cacheIterator.next();
            if (entry.getKey().equals(statelessRequest.getClientid())) {
                Iterator<Entry<String, StorageDevice>> loadingCacheIterator = entry.getValue().asMap().entrySet().iterator();
                while (loadingCacheIterator.hasNext()) {
                    Entry<String, StorageDevice> loadingCacheEntry = loadingCacheIterator.next();
                    if (loadingCacheEntry.getKey().equals(loadingCacheKey)) {
                        device = loadingCacheEntry.getValue();
                        loadingCacheIterator.remove();
                        break;
                    }
                }
                if (device != null) {
                    entry.getValue().invalidate(loadingCacheKey);
                    break;
                }
            }
        }
        if (device != null) {
            device.close();
        } else {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null, "Stateless device not found");
        }

    }

    /**
     * Concatenate the sorted paths and append the WWN to the end of the string.
     * @param statelessRequest statelessRequest
     * @return cache key
     */
    private String getStatelessClientCacheKey(StatelessRequest statelessRequest) {
        StringBuilder keyBuilder = new StringBuilder();
        for (String path : statelessRequest.getSortedPaths()) {
            keyBuilder.append(path.trim());
        }
        final String wwnKey = statelessRequest.getArraywwn() == null ? "" : statelessRequest.getArraywwn().trim();
        keyBuilder.append(wwnKey);
        return keyBuilder.toString();
    }

    /**
     * Looks up the id map first and falls back to a WWN scan. getDeviceByWwn takes the same read
     * lock again, which ReentrantReadWriteLock allows for the thread already holding it. Returns
     * null when neither lookup matches.
     */
    @Override
    public StorageDevice getDevice(String idOrWWN) {
        StorageDevice ret;
        try {
            deviceLock.readLock().lock();
            ret = idToDeviceMap.get(idOrWWN);

            if (ret == null) {
                ret = getDeviceByWwn(idOrWWN);
            }

        } finally {
            deviceLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Linear scan that returns the first registered device whose WWN equals the argument; a device
     * with a null WWN never matches.
     */
    @Override
    public @Nullable
    StorageDevice getDeviceByWwn(String wwn) {
        StorageDevice ret = null;
        try {
            deviceLock.readLock().lock();
            for (StorageDevice device : idToDeviceMap.values()) {
                String deviceWwn = device.getWWN();
                if (wwn.equals(deviceWwn)) {
                    ret = device;
                    break;
                }
            }
        } finally {
            deviceLock.readLock().unlock();

        }
        return ret;
    }

    /**
     * Builds, under the read lock, a new list of the registered devices that are neither offline
     * nor neverContacted.
     */
    @Override
    public Collection<StorageDevice> getOnlineDevices() {
        Collection<StorageDevice> ret;
        try {
            deviceLock.readLock().lock();
            ret = new ArrayList<>(idToDeviceMap.size());
            for (StorageDevice dev : idToDeviceMap.values()) {
                if (!dev.getStatus().equals(StorageSystemStatus.offline) && !dev.getStatus().equals(StorageSystemStatus.neverContacted)) {
                    ret.add(dev);
                }
            }
        } finally {
            deviceLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Returns a new list, so callers may iterate or modify it without holding deviceLock.
     */
    @Override
    public Collection<StorageDevice> getDevices() {
        Collection<StorageDevice> ret;
        try {
            deviceLock.readLock().lock();
            ret = new ArrayList<>(idToDeviceMap.values());
        } finally {
            deviceLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Synchronized so that two saves never write the file at once. The device pass takes the write
     * lock, not the read lock, because it also clears each device's dirty flag, keeping the
     * snapshot and the flag reset in step with additions and removals. Tags are copied through
     * MetadataTag's copy constructor while folders go in by reference, and the file is written
     * only after every lock is released.
     */
    @Override
    public synchronized void save() throws SanModelException {

        Map<String, ArrayMetaData> data = new HashMap<>();
        try {
            deviceLock.writeLock().lock();
            for (StorageDevice d : idToDeviceMap.values()) {
                data.put(d.getId(), d.getMetaData());
                d.setDirty(false);
            }
        } finally {
            deviceLock.writeLock().unlock();
        }

        Map<String, MetadataTag> tmpTagMap = new HashMap<>();
        tagLock.readLock().lock();
        try {
            for (Entry<String, MetadataTag> entry : tagMap.entrySet()) {
                MetadataTag md = new MetadataTag(entry.getValue());
                tmpTagMap.put(entry.getKey(), md);
            }
        } finally {
            tagLock.readLock().unlock();
        }

        Map<String, Folder> tmpFolderMap = new HashMap<>();
        try {
            folderLock.readLock().lock();
            for (Folder f : folderMap.values()) {
                tmpFolderMap.put(f.getFolderId(), f);
            }
        } finally {
            folderLock.readLock().unlock();
        }

        XmlDataHandler handler = new XmlDataHandler();
        handler.setTagData(tmpTagMap);
        handler.setArrayData(data);
        handler.setFolderData(tmpFolderMap);

        handler.saveData(xmlFile);

    }

    /**
     * Returns the first registered device whose stored URL list contains any of the given
     * addresses, by exact string match, or null if none does. Devices with no URL list are
     * skipped.
     */
    private StorageDevice checkForDupIP(List<String> ips) {
        try {
            deviceLock.readLock().lock();
            for (StorageDevice d : idToDeviceMap.values()) {
                List<String> urls = d.getMetaData().getUrls();
                if (urls != null) {
                    for (String ip : ips) {
                        if (urls.contains(ip)) {
                            return d;
                        }
                    }
                }
            }

            return null;
        } finally {
            deviceLock.readLock().unlock();
        }
    }

    /**
     * Adds a new registered device. When duplicates are disallowed, a matching existing system is
     * returned instead, with true in the result. A non-empty WWN is matched through getDevice,
     * which also accepts an id; without a WWN the controller addresses are compared. A new device
     * gets the requested id or a random UUID, is started and registered, and its tags are added to
     * tagMap. save() runs on both paths, outside addSystemLock.
     */
    @Override
    public AddStorageSystemReturn addStorageSystem(StorageSystemCreateRequest req) throws SanModelException {
        AddStorageSystemReturn ret = null;
        synchronized (addSystemLock) {
            if (!allowDuplicateArrays) {
                if (req.wwn != null && req.wwn.length() > 0) {
                    StorageDevice device = getDevice(req.wwn);
                    if (device != null) {
                        ret = new AddStorageSystemReturn(device.getId(), true);
                    }
                } else if (ret == null) {
                    StorageDevice device = checkForDupIP(req.controllerAddresses);
                    if (device != null) {
                        ret = new AddStorageSystemReturn(device.getId(), true);
                    }
                }
            }

            if (ret == null) {
                ArrayMetaData data = new ArrayMetaData();

                String id;
                if (req.id != null) {
                    id = req.id;

                    // "0" and "stateless" are reserved ids
                    if ("0".equals(id) || "stateless".equals(id.toLowerCase())) {
                        // Because of toLowerCase, "Stateless" and "STATELESS" are rejected too,
                        // while "00" is accepted.
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidArrayID, null, id);
                    }

                    try {
                        deviceLock.readLock().lock();
                        StorageDevice device = idToDeviceMap.get(id);
                        if (device != null) {
                            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicateId, null, id);
                        }
                    } finally {
                        deviceLock.readLock().unlock();
                    }

                } else {
                    id = UUID.randomUUID().toString();

                }

                data.setId(id);
                data.setUrls(req.controllerAddresses != null ? req.controllerAddresses : new ArrayList<String>());
                data.setPasswd(req.password);
                data.setArrayWwn(req.wwn);
                Map<String, List<String>> metaTags = new HashMap<>();
                if (null != req.metaTags) {
                    // Each tag's values are copied into a new list, and a null valueList gives an
                    // empty one. If a key repeats, the last pair wins.
                    for (KeyValue x : req.metaTags) {
                        List<String> values = new ArrayList<>();
                        if (x.valueList != null) {
                            values.addAll(x.valueList);
                        }
                        metaTags.put(x.key, values);
                    }
                }
                data.setMetaTags(metaTags);

                StorageDevice d = new StorageDevice(pool, selectManager, props, symbolClientStrategy);
                d.setNew(true);
                d.setMetaData(data);
                d.getConPool().setUseConnectionPool(useConnectionPool);
                // The device is started before it becomes visible in idToDeviceMap.
                d.start();
                try {
                    deviceLock.writeLock().lock();
                    idToDeviceMap.put(d.getId(), d);
                } finally {
                    deviceLock.writeLock().unlock();
                }

                // Registers the request's keys and values in tagMap; the save below persists them.
                addTags(req.metaTags);

                ret = new AddStorageSystemReturn(d.getId(), false);
            }
        }
        save();
        return ret;
    }

    /**
     * Removes the device from the registry under the write lock, then, outside the lock, asks it
     * to remove itself and returns that future. Folder references to the id are pruned without an
     * extra save because save() follows. An unknown id yields an already-completed future and no
     * save.
     */
    @Override
    public ListenableFuture<?> removeStorageDevice(String id) throws SanModelException {
        StorageDevice device;
        try {
            deviceLock.writeLock().lock();
            device = idToDeviceMap.get(id);
            idToDeviceMap.remove(id);
        } finally {
            deviceLock.writeLock().unlock();
        }
        ListenableFuture<?> future;
        if (device != null) {
            future = device.remove();
            pruneFolderStorageSystemIds(false);
            save();
        } else {
            future = Futures.immediateFuture(null);
        }
        return future;
    }

    /**
     * Requests a cache refresh with a fresh token on a registered device. It returns false and
     * does nothing for an unknown id, and stateless devices are not looked up.
     */
    @Override
    public boolean forceGraphUpdate(String deviceId) {
        boolean ret = false;
        StorageDevice device;
        try {
            deviceLock.readLock().lock();
            device = idToDeviceMap.get(deviceId);
        } finally {
            deviceLock.readLock().unlock();
        }
        if (device != null) {
            device.requestCacheRefresh(new RefreshRequestToken());
            ret = true;
        }
        return ret;
    }


    /***********************
     * Folder methods      *
     ***********************/

    public Folder addFolder(@Nonnull String name, @Nullable String parentId, @Nullable List<Rule> rules, @Nullable List<String> ids) throws SanModelException {
        // Validates and inserts under the folder write lock, then saves and emits a creation event
        // outside it. Names must be non-empty and unique by exact match, and a missing parent
        // means __root__. Rules and ids are de-duplicated by equals, so ids [a, b, a] become [a,
        // b], and each id must belong to a registered device.
        Folder newFolder;
        try {
            folderLock.writeLock().lock();

            if (name.length() == 0) {
                throw new InvalidParameterException("name");
            }

            for (Folder f : folderMap.values()) {
                if (name.equals(f.getName())) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicationObject, null);
                }
            }

            // default to the root folder
            if (parentId == null || parentId.length() == 0) {
                parentId = "__root__";
            }

            newFolder = new Folder(UUID.randomUUID().toString(), parentId, name);
            if (rules != null) {
                newFolder.setRules(rules.stream().distinct().collect(Collectors.toList()));
            }

            if (ids != null) {
                ids = ids.stream().distinct().collect(Collectors.toList());
                validateDeviceIds(ids);
                newFolder.setStorageSystemIds(ids);
            }
            folderMap.put(newFolder.getFolderId(), newFolder);
        } finally {
            folderLock.writeLock().unlock();
        }

        save();
        EventGenerator.generateFolderEvent(null, newFolder);
        return newFolder;
    }

    /**
     * Checks existence and the reserved flag before locking, then removes the folder under the
     * write lock. Its direct children move up to its parent: with B under A and C under B,
     * deleting B puts C under A, while C's own children stay under C. The removal event and save
     * run after unlocking.
     */
    public void deleteFolder(String folderId) throws SanModelException {
        Folder f = getFolder(folderId);
        if (f == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        if (f.isReserved()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.reservedFolder, null);
        }

        try {
            folderLock.writeLock().lock();

            Iterator<Entry<String, Folder>> iter = folderMap.entrySet().iterator();
            // Reset so the event reports only what this call actually removed; if another thread
            // deleted the folder in the meantime, f stays null.
            f = null;
            while (iter.hasNext()) {
                Entry<String, Folder> entry = iter.next();
                if (entry.getKey().equals(folderId)) {
                    f = entry.getValue();
                    iter.remove();
                    break;
                }
            }

            if (f != null) {
                for (Folder folder : folderMap.values()) {
                    if (folder.getParentFolderId().equals(folderId)) {
                        folder.setParentFolderId(f.getParentFolderId());
                    }
                }
            }
        } finally {
            folderLock.writeLock().unlock();
        }

        EventGenerator.generateFolderEvent(f, null);
        save();
    }

    /**
     * Edits a copy of the folder and puts the copy back, so anyone holding the old Folder sees it
     * unchanged and the event can compare old with new. Null arguments leave their fields
     * unchanged. The copy is stored under the lock, then saved and announced after the lock is
     * released.
     */
    public Folder updateFolder(@Nonnull String folderId, @Nullable String name, @Nullable String parentId, @Nullable List<Rule> rules, @Nullable List<String> ids) throws SanModelException {
        Folder oldFolder, newFolder;
        try {
            folderLock.writeLock().lock();

            oldFolder = folderMap.get(folderId);
            if (oldFolder == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            }

            newFolder = new Folder(oldFolder);

            if (name != null) {
                if (name.length() == 0) {
                    throw new InvalidParameterException("name");
                }
                for (Folder f : folderMap.values()) {
                    // The name must be unique among the other folders; keeping this folder's own
                    // name is allowed.
                    if (f.getName().equals(name) && !f.getFolderId().equals(folderId)) {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicationObject, null);
                    }
                }
                newFolder.setName(name);
            }

            if (parentId != null) {
                // The all-systems folder created by addMagicAllArraysFolder can't be moved, and no
                // folder can be its own parent.
                if (folderId.equals("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd") || folderId.equals(parentId)) {
                    throw new InvalidParameterException("parentId");
                }
                // An empty parent means the root; any other parent must be an existing folder id.
                if (parentId.length() == 0) {
                    parentId = "__root__";
                }

                if (!parentId.equals("__root__") && !folderMap.containsKey(parentId)) {
                    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "Folder", parentId);
                }
                newFolder.setParentFolderId(parentId);

            }

            if (rules != null) {
                newFolder.setRules(rules.stream().distinct().collect(Collectors.toList()));
            }

            if (ids != null) {
                ids = ids.stream().distinct().collect(Collectors.toList());
                validateDeviceIds(ids);
                newFolder.setStorageSystemIds(ids);
            }
            folderMap.put(newFolder.getFolderId(), newFolder);
        } finally {
            folderLock.writeLock().unlock();
        }

        save();
        EventGenerator.generateFolderEvent(oldFolder, newFolder);
        return newFolder;
    }

    /**
     * Returns a new list that holds the stored Folder instances themselves.
     */
    public List<Folder> getFolders() {
        List<Folder> ret;
        try {
            folderLock.readLock().lock();
            ret = new ArrayList<>(folderMap.values());
        } finally {
            folderLock.readLock().unlock();
        }
        return ret;
    }

    public Folder getFolder(String id) {
        Folder ret;
        try {
            folderLock.readLock().lock();
            ret = folderMap.get(id);
        } finally {
            folderLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Returns StorageDevice objects, not ids, or null for an unknown folder. The all-systems
     * folder yields every registered device. Any other folder is passed to FolderFilter together
     * with the current device snapshot.
     */
    public Collection<StorageDevice> getDeviceIdsForFolder(String folderId) {
        Folder f = getFolder(folderId);
        if (null == f) {
            return null;
        }
        Collection<StorageDevice> ret;
        if ("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd".equals(folderId)) {
            ret = getDevices();
        } else {
            FolderFilter filter = new FolderFilter();
            ret = filter.filter(getDevices(), f);
        }
        return ret;
    }


    /**
     * Creates the All Storage Systems folder under __root__ only if no folder with this id was
     * loaded. updateFolder refuses to move this id and getDeviceIdsForFolder maps it to all
     * devices. save() runs either way.
     */
    private void addMagicAllArraysFolder() throws SanModelException {
        Folder f = new Folder("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd", "__root__", "All Storage Systems", true);
        try {
            folderLock.writeLock().lock();
            if (!folderMap.containsKey("aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd")) {
                folderMap.put(f.getFolderId(), f);
            }
        } finally {
            folderLock.writeLock().unlock();
        }
        save();
    }

    /**
     * Cleanup the storageSystemIds belonging to the folders.
     */
    private void pruneFolderStorageSystemIds(boolean saveChanges) {
        // Drops folder references to ids that are no longer registered: with devices {a, b}, a
        // folder listing [a, c] is replaced by a copy listing [a]. The id set is snapshotted
        // first, so the device lock is released before the folder lock is taken. Errors for one
        // folder, and errors overall, are logged and never thrown.
        try {
            HashSet<String> deviceIds = getDeviceIds();
            boolean hasChanges = false;

            try {
                folderLock.writeLock().lock();
                for (Folder folder : folderMap.values()) {
                    List<String> ids = folder.getStorageSystemIds();
                    if (ids != null && !deviceIds.containsAll(ids)) {
                        try {

                            Folder newFolder = new Folder(folder);

                            newFolder.getStorageSystemIds().removeIf(id -> {
                                if (!deviceIds.contains(id)) {
                                    LOG.debug("Removed invalid storage system id {} from folder {}.", id, folder.getFolderId());
                                    return true;
                                }
                                return false;
                            });

                            // Putting a new value for an existing key is not a structural change
                            // to a HashMap, so the surrounding loop over values() does not hit
                            // ConcurrentModificationException.
                            folderMap.put(newFolder.getFolderId(), newFolder);

                            hasChanges = true;
                            // Each changed folder emits an event carrying both its old and its new
                            // version.
                            EventGenerator.generateFolderEvent(folder, newFolder);
                        } catch (Exception e) {
                            LOG.error("Unexpected error when pruning the storageSystemIds on folder {}.", folder.getFolderId(), e);
                        }
                    }
                }
            } finally {
                folderLock.writeLock().unlock();
            }

            // Callers that save right afterwards pass false to avoid writing the file twice.
            if (saveChanges && hasChanges) {
                save();
            }
        } catch (Exception e) {
            LOG.error("Unexpected error when pruning the storageSystemIds on folders.", e);
        }
    }

    /**
     * Throws invalidReference naming the first id that is not registered. Stateless devices are
     * never registered, so their ids can't be listed in a folder. A null list passes.
     */
    private void validateDeviceIds(@Nullable List<String> ids) throws SanModelException {
        if (ids != null) {
            HashSet<String> deviceIds = getDeviceIds();
            if (null != deviceIds) {
                for (String id : ids) {
                    if (!deviceIds.contains(id)) {
                        throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null, "StorageDevice", id);
                    }
                }
            }
        }
    }

    /**
     * Copies the registered ids, so callers can test membership after the lock is released.
     */
    private HashSet<String> getDeviceIds() {
        HashSet<String> deviceIds = null;
        try {
            deviceLock.readLock().lock();
            deviceIds = new HashSet<>(idToDeviceMap.keySet());
        } finally {
            deviceLock.readLock().unlock();
        }
        return deviceIds;
    }

    /***********************
     * Tag methods         *
     ***********************/

    /**
     * Get the MetadataTags
     *
     * @return List of MetadataTags
     */
    public List<MetadataTag> getTags() {
        // The list is new but holds the stored MetadataTag objects, whereas getTag returns a copy.
        tagLock.readLock().lock();
        List<MetadataTag> tags;
        try {
            tags = new ArrayList<>(tagMap.values());
        } finally {
            tagLock.readLock().unlock();
        }
        return tags;
    }

    /**
     * Get a MetadataTag
     *
     * @return MetadataTag
     */
    public MetadataTag getTag(String id) {
        // Returns a copy so callers can't change the stored tag; returns null for an unknown id.
        tagLock.readLock().lock();
        MetadataTag ret;
        try {
            MetadataTag x = tagMap.get(id);
            ret = x != null ? new MetadataTag(x) : null;
        } finally {
            tagLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Removes the tag definition by id, strips its key from device metadata and emits a metadata
     * event per device. It then saves and emits a tag event comparing the before and after lists.
     * The device and tag snapshots are taken before any change. An unknown id is reported as
     * objectNotFound before any device is touched.
     */
    public void deleteTag(String id) throws SanModelException {

        Collection<StorageDevice> devices = getDevices();
        List<MetadataTag> oldTags = getTags();

        MetadataTag tag;

        tagLock.writeLock().lock();
        try {
            tag = tagMap.remove(id);
            if (tag == null) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
            }
        } finally {
            tagLock.writeLock().unlock();
        }
        String key = tag.getKey();

        tagUpdateLock.writeLock().lock();
        try {
            for (StorageDevice d : devices) {
                ArrayMetaData old = new ArrayMetaData(d.getMetaData());
                Map<String, List<String>> tags = d.getMetaData().getMetaTags();
                if (tags.size() > 0) {
                    if (tags.containsKey(key)) {
                        MetadataTag md;
                        tagLock.readLock().lock();
                        try {
                            md = tagMap.get(key);
                        } finally {
                            tagLock.readLock().unlock();
                        }
                        // The key is dropped from the device unless tagMap.get(key) returns a tag
                        // that is not deletable.
                        if (md == null || md.isDeletable()) {
                            tags.remove(key);
                        }
                    }
                }
                d.getMetaData().setMetaTags(tags);
                // An event is sent for every device, comparing its metadata against the copy taken
                // before the edit.
                EventGenerator.generateStorageSystemMDEvent(d.getId(), old, new ArrayMetaData(d.getMetaData()));
            }
        } finally {
            tagUpdateLock.writeLock().unlock();
        }

        save();
        EventGenerator.generateMetadataTagEvent(oldTags, getTags());
    }

    /**
     * Applies the request first to every device's tag lists, then to the tag definition, then
     * saves and emits a tag event. In the device pass, deleteValues removes values, valueUpdates
     * swap oldValue for newValue where present, and newKey moves the value list to the new key.
     * That move replaces any list already stored under the new key. setValues and newValues change
     * only the definition.
     */
    public void updateTags(String id, MetadataTagUpdateRequest req) throws SanModelException {

        Collection<StorageDevice> devices = getDevices();
        List<MetadataTag> oldTags = getTags();
        MetadataTag tag;

        tagLock.readLock().lock();
        try {
            // A copy taken under the read lock supplies the old key for the device pass, which
            // runs after the lock is released.
            tag = new MetadataTag(tagMap.get(id));
        } finally {
            tagLock.readLock().unlock();
        }

        tagUpdateLock.writeLock().lock();
        try {
            for (StorageDevice d : devices) {
                ArrayMetaData old = new ArrayMetaData(d.getMetaData());
                Map<String, List<String>> tags = d.getMetaData().getMetaTags();
                // Value edits require a non-empty tag map, while the rename below checks only that
                // the key is present.
                if (tags.size() > 0) {

                    if (req.deleteValues != null) {
                        if (tags.containsKey(tag.getKey())) {
                            List<String> tagValues = tags.get(tag.getKey());
                            if (tagValues != null && tagValues.size() > 0) {
                                for (String value : req.deleteValues) {
                                    if (tagValues.contains(value)) {
                                        tagValues.remove(value);
                                    }
                                }
                            }

                        }
                    }

                    if (req.valueUpdates != null) {
                        for (ValueUpdateRequest v : req.valueUpdates) {
                            if (tags.containsKey(tag.getKey())) {
                                List<String> tagValues = tags.get(tag.getKey());
                                if (tagValues != null && tagValues.size() > 0 && tagValues.contains(v.oldValue)) {
                                    tagValues.remove(v.oldValue);
                                    tagValues.add(v.newValue);
                                }
                            }
                        }
                    }
                }

                if (req.newKey != null && tags.containsKey(tag.getKey())) {
                    List<String> valueList = tags.remove(tag.getKey());
                    tags.put(req.newKey, valueList);
                }
                d.getMetaData().setMetaTags(tags);
                EventGenerator.generateStorageSystemMDEvent(d.getId(), old, new ArrayMetaData(d.getMetaData()));
            }
        } finally {
            tagUpdateLock.writeLock().unlock();
        }

        tagLock.writeLock().lock();
        try {

            tag = tagMap.get(id);

            if (req.newKey != null) {
                tag.setKey(req.newKey);
            }

            // setValues replaces the list and skips the other value edits. Otherwise, starting
            // from [a, b] with deleteValues [a], valueUpdates b to c and newValues [d, c], the
            // list becomes [b], then [c], then [c, d].
            if (req.setValues != null) {
                tag.setValues(req.setValues);
            } else {
                if (req.deleteValues != null) {
                    List<String> values = tag.getValues();
                    for (String value : req.deleteValues) {
                        if (values.contains(value)) {
                            values.remove(value);
                        }
                    }
                }

                if (req.valueUpdates != null) {
                    List<String> values = tag.getValues();
                    for (ValueUpdateRequest updt : req.valueUpdates) {
                        if (values.contains(updt.oldValue)) {
                            values.remove(updt.oldValue);
                            values.add(updt.newValue);
                        }
                    }
                    tag.setValues(values);
                }

                if (req.newValues != null) {
                    List<String> values = tag.getValues();
                    for (String value : req.newValues) {
                        if (!values.contains(value)) {
                            values.add(value);
                        }
                    }
                }
            }
        } finally {
            tagLock.writeLock().unlock();
        }

        save();
        EventGenerator.generateMetadataTagEvent(oldTags, getTags());
    }

    /**
     * Add MetadataTags
     *
     * @param requests List of MetadataTagCreateRequests. These requests represent the list of tags to be added.
     * @return List of MetadataTags
     */
    public List<MetadataTag> addMetadataTags(List<MetadataTagCreateRequest> requests) throws SanModelException {
        // Merges each request into tagMap by key. An existing key gets any new values appended in
        // order without duplicates and is returned; an unknown key gets a new tag with a random
        // id. It emits a tag event but does not save: addStorageSystem saves after calling
        // addTags, and updateStorageDevice marks the device dirty for autosave.
        List<MetadataTag> ret = new ArrayList<>(requests.size());
        List<MetadataTag> oldTags = getTags();

        tagLock.writeLock().lock();
        try {
            // Index of existing tags by key, built once before any request is processed; tags with
            // a null key are left out.
            Map<String, MetadataTag> keys = new HashMap<>();
            for (MetadataTag t : tagMap.values()) {
                if (t.getKey() != null) {
                    keys.put(t.getKey(), t);
                }
            }
            for (MetadataTagCreateRequest req : requests) {

                List<String> values = req.values != null ? req.values : new ArrayList<>();
                MetadataTag tag = new MetadataTag(UUID.randomUUID().toString(), req.key, values);

                if (keys.containsKey(req.key)) {
                    MetadataTag old = keys.get(req.key);
                    if (old != null) {
                        // Example: stored values [x] and request values [y, x] give [x, y].
                        List<String> oldValues = old.getValues() != null ? old.getValues() : new ArrayList<>();
                        for (String value : values) {
                            if (!oldValues.contains(value)) {
                                oldValues.add(value);
                            }
                        }
                        old.setValues(oldValues);
                        ret.add(old);
                    } else {
                        tagMap.put(tag.getId(), tag);
                        ret.add(tag);
                    }
                } else {
                    tagMap.put(tag.getId(), tag);
                    ret.add(tag);
                }
            }
        } finally {
            tagLock.writeLock().unlock();
        }

        EventGenerator.generateMetadataTagEvent(oldTags, getTags());
        return ret;
    }

    /**
     * Creates one tag with a random id after checking that no stored tag has the same key; a
     * duplicate is reported as duplicationObject. It then saves and emits a tag event.
     */
    public MetadataTag addTag(MetadataTagCreateRequest req) throws Exception {
        List<String> values = req.values != null ? req.values : new ArrayList<>();
        List<MetadataTag> oldTags = getTags();
        MetadataTag tag = new MetadataTag(UUID.randomUUID().toString(), req.key, values);

        tagLock.writeLock().lock();
        try {
            for (MetadataTag t : tagMap.values()) {
                if (t.getKey().equals(req.key)) {
                    SanModelException.mkAndThrowDevlibException(ExceptionTypes.duplicationObject, null);
                }
            }
            tagMap.put(tag.getId(), tag);
        } finally {
            tagLock.writeLock().unlock();
        }
        save();
        EventGenerator.generateMetadataTagEvent(oldTags, getTags());
        return tag;
    }

    /**
     * Add tags to the DeviceManager.
     *
     * @param tags List of key/value pairs
     */
    public List<MetadataTag> addTags(List<KeyValue> tags) throws SanModelException {
        /*
        * When setting the MetaTags for created / modified ArrayMetaData objects,
		* we need to make sure that tags and values are available in the
		* tagMap saved by the DeviceManager. Using the DeviceManager, create
		* MetadataTags from the given input.
		*/
        List<MetadataTag> ret;
        // Pairs with a null or empty key are skipped. Values are copied so that later edits to the
        // request don't reach the tag stored in tagMap. A null list returns an empty list, with no
        // change and no event.
        if (null != tags) {
            List<MetadataTagCreateRequest> requests = new ArrayList<>();
            for (KeyValue pair : tags) {
                if (pair.key == null || pair.key.length() < 1) continue;
                MetadataTagCreateRequest tag = new MetadataTagCreateRequest();
                tag.key = pair.key;

                if (null != pair.valueList) {
                    tag.values = new ArrayList<>(pair.valueList);
                } else {
                    tag.values = new ArrayList<>();
                }
                requests.add(tag);
            }
            ret = addMetadataTags(requests);
        } else {
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Applies each part of the request that is present: password (then validated), removal of all
     * tags, a replacement tag map, new controller addresses and the trace flag. It then emits one
     * metadata event against the copy taken first. req.metaTags replaces the device's whole map
     * rather than merging, so removeAllTags true with metaTags [k=v] leaves only k=v.
     */
    @Override
    public void updateStorageDevice(StorageDevice device, StorageSystemUpdateRequest req) throws SanModelException {

        ArrayMetaData old = new ArrayMetaData(device.getMetaData());
        if (req.storedPassword != null) {
            device.setPassword(req.storedPassword);
            device.validatePassword();
        }

        Map<String, List<String>> metaTags = new HashMap<>();

        if (req.removeAllTags) {
            device.getMetaData().setMetaTags(new HashMap<>());
            device.setDirty(true);
        }

        if (req.metaTags != null && req.metaTags.size() > 0) {
            for (KeyValue x : req.metaTags) {
                List<String> values = new ArrayList<>();
                if (x.valueList != null) {
                    values.addAll(x.valueList);
                }
                metaTags.put(x.key, values);
            }
            device.getMetaData().setMetaTags(metaTags);
            addTags(req.metaTags);
            device.setDirty(true);
        }

        // After its URLs change, the device is stopped and started again.
        if (req.controllerAddresses != null && req.controllerAddresses.size() > 0) {
            device.getMetaData().setUrls(req.controllerAddresses);
            device.stop();
            device.start();
            device.setDirty(true);
        }

        if (req.enableTrace != null) {
            device.getMetaData().setTraceEnabled(req.enableTrace);
        }

        EventGenerator.generateStorageSystemMDEvent(device.getId(), old, new ArrayMetaData(device.getMetaData()));
    }

    /**
     * Builds an authenticator for a registered remote system found by id or WWN. The system's WWN,
     * the cfgGen from its copy service's latest remote-array data, the label and its stored
     * password feed the digest, which is returned as hex together with that cfgGen. A missing
     * system or WWN gives remoteStorageDeviceNotFound; a missing copy service gives
     * serviceNotFound.
     */
    @Override
    public RemoteArrayAuthenticator getRemoteArrayAuthenticator(String remoteIdOrWwn, String label) throws Exception {

        StorageDevice dev = getDevice(remoteIdOrWwn);

        if ((null != dev) && (null != dev.getWWN())) {
            CopyManagementService otherCopyService = dev.getCopyService();
            if (null == otherCopyService) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("CopyService"));
            } else {
                RemoteArrayData latestRad = otherCopyService.getRemoteArrayData();
                RemoteArrayAuthenticator authenticator = new RemoteArrayAuthenticator();
                SAIdentifier saIdentifier = new SAIdentifier();
                saIdentifier.setWorldWideName(dev.getWWN());
                long cfgGen = latestRad.getCfgGen();
                try {
                    byte[] digest = SYMbolRVMAuthGen.encodeRemoteAuthenticator(Client.api, saIdentifier, cfgGen, label, dev.getPassword());
                    authenticator.setCfgGen(cfgGen);
                    authenticator.setDigest(ByteUtils.getHexString(digest));
                    return authenticator;
                } catch (RPCError R1) {
                    throw R1;
                }
            }
        } else {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.remoteStorageDeviceNotFound, null);
        }
    }

    /**
     * Same digest routine, but with a caller-supplied identifier, password, cfgGen and remote
     * volume WWN; the cfgGen is echoed back in the result.
     */
    @Override
    public RemoteMirrorAuthenticator getRemoteMirrorAuthenticator(SAIdentifier saIdentifier, String pwd, long cfgGen, String remoteVolWWN) throws Exception {
        RemoteMirrorAuthenticator authenticator = new RemoteMirrorAuthenticator();
        byte[] digest = null;

        try {
            digest = SYMbolRVMAuthGen.encodeRemoteAuthenticator(Client.api, saIdentifier, pwd, cfgGen, remoteVolWWN);
        } catch (RPCError R1) {
            throw R1;
        }
        authenticator.setCfgGen(cfgGen);
        authenticator.setDigest(ByteUtils.getHexString(digest));
        return authenticator;
    }

    /**
     * Always absent for this manager.
     */
    @Override
    public Optional<ManagedPath.ControllerAlias> getCurrentManager() {
        return Optional.absent();
    }

    @Override
    public SymbolClientStrategy getSymbolClientStrategy() {
        return symbolClientStrategy;
    }

    /**
     * Read through static methods of NIORPCClient and FTClient, not summed over the devices held
     * here.
     */
    @Override
    public long getSymbolCallCount() {
        return NIORPCClient.getSymbolCallCount();
    }

    @Override
    public long getConnectionFailureCount() {
        return FTClient.getConnectionFailureCount();
    }
}
