/*
 * Models one managed storage array: its persisted metadata, the object graph last fetched from it,
 * its status and its discovered controller management paths, plus the background work that keeps
 * these current. start() registers an MBean, begins a self-rescheduling getChangeState long-poll,
 * schedules a periodic management-address check, and either probes for HTTPS support or validates
 * the stored password. When the array reports a new configuration generation, a cache refresh
 * fetches product capabilities once and then the object graph. The result passes through setGraph,
 * which updates status, metadata and paths under the write lock and then fires status, metadata
 * and object events. The read-write lock guards status, the graph and the discovered paths;
 * close() stops the loops, closes the connection pool and unregisters the MBean.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.bdb.model.StorageSystemRecord;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientCertificateManager;
import com.ni.eseries.aa.devicemgt.certificate.ControllerClientSecurityManager;
import com.ni.eseries.aa.devicemgt.connection.ConnectionCallback;
import com.ni.eseries.aa.devicemgt.connection.DeviceConnectionPool;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.EventQueue;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CertificateStatus;
import com.ni.eseries.aa.restapi.beans.StorageSystemCertificateStatus;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.utils.IpAddressUtilities;

import devmgr.api.model.Identifiable;
import devmgr.api.rpc.AbstractRPCControllerClient;
import devmgr.api.rpc.Client;
import devmgr.api.rpc.HttpRpcClient;
import devmgr.api.rpc.NIOClientCallback;
import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.SelectManager;
import devmgr.api.rpc.SymbolClient;
import devmgr.api.security.EncryptedPasswordFactory;
import devmgr.api.symbol.ChangeQueryDescriptor;
import devmgr.api.symbol.ChangeState;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.EncryptedPassword;
import devmgr.api.symbol.EthernetInterface;
import devmgr.api.symbol.LinkStatus;
import devmgr.api.symbol.LockdownCause;
import devmgr.api.symbol.NetInterfaceType;
import devmgr.api.symbol.NetInterfaceTypeData;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.ProductCapability;
import devmgr.api.symbol.ProductCapabilityList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SAAttributeID;
import devmgr.api.symbol.SAData;
import devmgr.api.symbolutils.SYMbolAuthGenerator;
import devmgr.api.workers.AbstractObjectGraphFetcher;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Closeable;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * If a device status changes, a status change event is generated.
 *
 */
@SuppressFBWarnings("NN_NAKED_NOTIFY")
public class StorageDevice implements StorageDeviceMXBean, Identifiable, Closeable {

    /**
     * Both the new and the current array password are encoded with this charset before encryption,
     * so the two byte arrays given to the encryption factory always share one encoding.
     */
    private static final Charset ARRAY_PASSWORD_ENCODING = StandardCharsets.UTF_16BE;
    /**
     * Only the CHAP secret uses this narrower charset; the key password it is encrypted with is
     * still encoded with ARRAY_PASSWORD_ENCODING.
     */
    private static final Charset CHAP_SECRET_ENCODING = StandardCharsets.US_ASCII;
    /**
     * Fixed user name returned by StorageDeviceCredentialsProvider for every HTTPS request; only
     * the password part follows the stored metadata.
     */
    private static final String ADMIN_USERNAME = "admin@local";

    /**
     * Back-off used by queueChangeStateCall(true) after a failed or timed-out change-state poll,
     * and before retrying a failed product-capabilities fetch.
     */
    private static final int RETRY_BACKOFF_TIME_SEC = 5;
    /**
     * Sent as the maxWait of each getChangeState query, so the array may hold a poll open for up
     * to this long before it answers.
     */
    private static final int CHANGE_STATE_WAIT_SECONDS = 30;
    /**
     * Minimum gap between HTTPS probe chains; with a probe chain finishing at minute 0, an offline
     * error at minute 3 is skipped and one at minute 6 starts a new probe.
     */
    private static final int HTTPS_SUPPORT_MINIMUM_RECHECK_MINUTES = 5;

    /**
     * The persisted portion of the storage-system object
     */
    private ArrayMetaData metaData = new ArrayMetaData();

    /**
     * Contains the discovered controller management paths.
     * Guarded by the device lock.
     */

    List<ManagedPath> discoveredOutOfBandManagementPaths = new ArrayList<>();

    /**
     * The current status of the device
     */
    StorageSystemStatus status = StorageSystemStatus.neverContacted;

    /**
     * Lock which protects the Storage System State.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Created from the write lock because a ReentrantReadWriteLock read lock cannot create
     * conditions; getGraph awaits it and setGraph signals it, and both therefore hold the write
     * lock.
     */
    private final Condition graphUpdated = lock.writeLock().newCondition();
    /**
     * The Storage-System object graph. This object is filled in by the
     * Object-Graph-Fetcher.
     */
    private volatile ObjectBundle graph;

    /**
     * The pool and every service below receive this device in their constructors, so they can read
     * its graph, metadata and settings.
     */
    DeviceConnectionPool conPool;

    ArrayManagementService arrayService;

    HostManagementService hostService;

    FlashCacheManagementService flashCacheService;

    CopyManagementService copyService;

    HardwareManagementService hardwareService;

    VolumeManagementService volumeService;

    ArvmManagementService arvmService;

    RvmManagementService rvmService;

    IscsiManagementService iscsiService;

    SecurityService securityService;

    SymbolStatisticsService statisticsService;

    /**
     * Empty until the first successful capabilities fetch, then replaced wholesale by an immutable
     * copy, so isCapabilitySupported answers false for every capability before that point.
     */
    private Set<ProductCapability> prodCapsSet = new HashSet<>();

    /**
     * Flag to ensure that we only fetch the capabilities list one time.
     * This should be called when we first connect to and array.
     */
    AtomicBoolean prodCapsSetFetched = new AtomicBoolean(false);

    SscManagementService sscService;

    EventLogService melService;

    public SscManagementService getSscService() {
        return sscService;
    }

    private static final Logger LOG = LoggerFactory.getLogger(StorageDevice.class);

    /**
     * Incremented through incrementTryAlternateCounter and reported via the MXBean getTryAltCount.
     */
    AtomicLong tryAlternateCounter = new AtomicLong();

    /**
     * Return the last fetch time in ms.
     */
    @Override
    public long getLastGraphFetchTime() {
        return lastObjectGraphFetchTime.get();
    }

    /**
     * Returns the average graph fetch time in ms.
     */
    @Override
    public long getAverageGraphFetchTime() {
        // Reads the count before the total; integer division truncates, so three fetches totalling
        // 1000 ms report 333. A zero count returns 0 instead of dividing by zero.
        final long count = objectGraphFetchCount.get();
        return count == 0 ? 0 : objectGraphFetchTimeTotal.get() / count;
    }

    /**
     * Updated together by setGraphCounters after each successful graph fetch; failed fetches
     * change none of the three.
     */
    private final AtomicLong lastObjectGraphFetchTime = new AtomicLong();
    private final AtomicLong objectGraphFetchCount = new AtomicLong();
    private final AtomicLong objectGraphFetchTimeTotal = new AtomicLong();

    /**
     * Time we last successfully talked to an array
     */
    private volatile long lastSeenTimestamp;
    /**
     * Read once from "load-balance.enabled"; a missing property gives false. When true, getGraph
     * waits briefly for a graph at least as new as the latest reported configuration generation.
     */
    private final boolean LOAD_BALANCED_CONFIGURATION;
    private final SymbolClientStrategy symbolClientStrategy;

    public StorageDevice(ListeningScheduledExecutorService pool, SelectManager sel, Properties props) {
        // Uses rpcOnly, so start() validates the password directly and never probes for HTTPS
        // support.
        this(pool, sel, props, SymbolClientStrategy.rpcOnly);
    }

    public StorageDevice(ListeningScheduledExecutorService pool, SelectManager sel, Properties props,
            SymbolClientStrategy symbolClientStrategy) {
        threadPool = pool;
        this.selMgr = sel;
        this.props = props;
        this.symbolClientStrategy = symbolClientStrategy;
        // Each service is built with this device, so the services exist before start() runs any
        // background work that may use them.
        arrayService = new ArrayManagementService(this);
        conPool = new DeviceConnectionPool(this, sel, props);
        flashCacheService = new FlashCacheManagementService(this);
        hostService = new HostManagementService(this);
        volumeService = new VolumeManagementService(this);
        arvmService = new ArvmManagementService(this);
        arvmService = new ArvmManagementService(this);
        hardwareService = new HardwareManagementService(this);
        rvmService = new RvmManagementService(this);
        copyService = new CopyManagementService(this);

        sscService = new SscManagementService(this);
        securityService = new SecurityService(this);
        statisticsService = new SymbolStatisticsService(this);
        melService = new EventLogService(this);
        iscsiService = new IscsiManagementService(this);

        // Boolean.valueOf and parseBoolean treat a missing or unrecognised value as false, so only
        // an explicit "true" enables load balancing, and IPv4 discovery stays on by default
        // because its default string is "true".
        LOAD_BALANCED_CONFIGURATION = Boolean.valueOf(props.getProperty("load-balance.enabled"));
        ipv6Enabled = Boolean.parseBoolean(props.getProperty("autodiscover.ipv6.enable", "false"));
        ipv4Enabled = Boolean.parseBoolean(props.getProperty("autodiscover.ipv4.enable", "true"));
        // The property is phrased as a skip flag, so its value is inverted: discovery is enabled
        // unless "skip.autodiscover.managementpaths" is set to true.
        discoverAddressesEnabled = !Boolean.parseBoolean(props.getProperty("skip.autodiscover.managementpaths", Boolean.FALSE.toString()));
        final String symbolPortString = props.getProperty("symbol.port", "2463");
        // A malformed value such as "abc" makes parseInt throw, and the port falls back to the
        // same 2463 used as the property default.
        try {
            symbolPort = Integer.parseInt(symbolPortString);
        } catch (Exception e) {
            symbolPort = 2463;
        }
    }

    /**
     * Highest configuration generation reported by getChangeState; getGraph compares the cached
     * graph against it, and makeAuthGenerator uses it when the graph is older.
     */
    private final AtomicLong latestChangeConfiguration = new AtomicLong(0);
    private final boolean discoverAddressesEnabled;
    private final boolean ipv6Enabled;
    private final boolean ipv4Enabled;
    /**
     * Set through setNew and consumed by the next setGraph call, which clears it and fires a
     * single new-device event.
     */
    private boolean isNewDevice = false;
    Properties props;

    /**
     * Given the system id by setMetaData and the product capabilities after they are fetched;
     * doRequestCacheRefresh drives each fetch through it.
     */
    final AbstractObjectGraphFetcher ogFetcher = new ObjectGraphFetcherEx();

    ListeningScheduledExecutorService threadPool;

    public Properties getSystemProperties() {
        // new Properties(props) makes the device's properties the defaults of an empty object, so
        // setProperty on the result never changes this device; getProperty falls back to the
        // defaults, but size() and keySet() on the result do not include them.
        return (props != null) ? new Properties(props) : new Properties();
    }

    /**
     * Set by start and cleared by stop; queueChangeStateCall and doRequestCacheRefresh check it,
     * so clearing it ends the change-state loop at its next reschedule.
     */
    volatile boolean doBackgroundRefreshes = false;
    volatile boolean dirty = false; // holds a flag that indicates that a storage-system has changed
    private final SelectManager selMgr;
    /**
     * Starts as unknown; changed only through setPasswordStatus, whose compareAndSet fires one
     * event per change.
     */
    private final AtomicReference<PasswordStatus> adminPasswordStatus = new AtomicReference<>(PasswordStatus.unknown);

    public long getCurrentCriticalMel() {
        return currentCriticalMel;
    }

    public void setCurrentCriticalMel(long currentCriticalMel) {
        this.currentCriticalMel = currentCriticalMel;
    }

    public long getPrevCriticalMel() {
        return prevCriticalMel;
    }

    public void setPrevCriticalMel(long prevCriticalMel) {
        this.prevCriticalMel = prevCriticalMel;
    }

    /**
     * -1 marks "no value yet"; the first change-state result sets prevCriticalMel as a baseline
     * without firing an event, and later differences fire a critical MEL change event.
     */
    private long prevCriticalMel = -1;
    private long currentCriticalMel = -1;

    /**
     * Named locks created on demand by getLockByName; the map itself is guarded by synchronizing
     * on it.
     */
    private final Map<String, ReadWriteLock> lockMap = new HashMap<>();
    /**
     * Taken with tryLock by the connectivity task, so a second task that finds it held skips its
     * work instead of waiting.
     */
    private final Lock mgmtAddressLock = new ReentrantLock();

    /**
     * Period of ManagementAddressUpdater; start() also draws its first delay at random from 0 to
     * 599 seconds.
     */
    private static final int AUTO_ADDR_UPDATE_INTERVAL_SEC = 600;
    private static final int REST_BT_ADDR_UPDATE_SEC = 60;
    /**
     * Starting at 0 makes the first connectivity check pass the 60-second interval test at once.
     */
    private volatile long lastMgmtAddrUpdateTime = 0;
    private ScheduledFuture<?> addressUpdaterTask;

    private int symbolPort = 2463;

    /**
     * Outcome of the HTTPS probe chain; buildSymbolClient reads it to choose HTTPS under
     * httpsPreferred.
     */
    private final AtomicBoolean httpsClientSupported = new AtomicBoolean(false);
    /**
     * Held true for the whole asynchronous probe chain and cleared only where the chain ends, so
     * overlapping requests do not start a second chain.
     */
    private final AtomicBoolean httpsClientCheckInProgress = new AtomicBoolean(false);

    /**
     * Written only when a probe chain ends; starting at 0 lets the first probe run without
     * throttling.
     */
    private volatile long lastHttpsCheckTime;

    /**
     * One provider shared by every HttpClientContext this device builds.
     */
    private final CredentialsProvider credentialsProvider = new StorageDeviceCredentialsProvider();

    /**
     * The returned future covers the removal task on the device thread pool; the database delete
     * is handed on to the database executor, so it may still be running after the future
     * completes.
     */
    public ListenableFuture<?> remove() {
        LOG.info("Removing device {} from the system.", this.getId());
        final Runnable removalTask = () -> {
            LOG.debug("Running asynchronous removal tasks for device {}.", this.getId());
            // close() runs first, which stops the background loops, closes the connection pool and
            // unregisters the MBean before the device's records are removed.
            this.close();
            final Executor executor = DatabaseExecutor.getPool();
            executor.execute(() -> {
                try (final DataManagerV2<String, StorageSystemRecord> dataManager = DataManagerV2Factory.getInstance(String.class, StorageSystemRecord.class)
                        .build()) {
                    LOG.info("Removing {} from the storage system database", this.getId());
                    dataManager.deleteRecord(this.getId());
                }
            });
            try {
                EventQueue.getInstance().removeDevice(this.getId());
            } catch (SanModelException e) {
                LOG.info("Event system is not initialized.", e);
            }
            this.removeCookies();
            LOG.debug("Completed asynchronous removal tasks for device {}.", this.getId());
        };

        return threadPool.submit(removalTask);
    }

    public int getSymbolPort() {
        return symbolPort;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public SelectManager getSelMgr() {
        return this.selMgr;
    }

    /**
     * Starts the background processing for this device.
     */
    public void start() {
        // initMBean does nothing if no URLs are known yet, so a device started before its metadata
        // is filled in has no MBean.
        initMBean();

        // Must be set before queueChangeStateCall, which returns at once while this flag is false.
        doBackgroundRefreshes = true;

        queueChangeStateCall(false);
        if (discoverAddressesEnabled) {
            LOG.debug("Starting the recurring management address updater thread for device: {}", this.getId());
            final ManagementAddressUpdater updater = new ManagementAddressUpdater();
            // Give a random delay so not every storage device will run at once.
            final Random generator = ThreadLocalRandom.current();
            // With a random first delay between 0 and 599 seconds, devices started together do not
            // all check their addresses in the same second; after that each check runs 600 seconds
            // after the previous one finishes.
            addressUpdaterTask = threadPool.scheduleWithFixedDelay(updater, generator.nextInt(AUTO_ADDR_UPDATE_INTERVAL_SEC),
                    AUTO_ADDR_UPDATE_INTERVAL_SEC, TimeUnit.SECONDS);
        }
        // Under an HTTPS strategy the probe chain calls validatePassword itself once it knows the
        // outcome, so only rpcOnly validates here.
        if (symbolClientStrategy != SymbolClientStrategy.rpcOnly) {
            queueCheckHttpsClientSupport();
        } else {
            validatePassword();
        }
        // Put the storage-device into the storage-system database.
        DatabaseExecutor.getPool().execute(() -> {
            try (final DataManagerV2<String, StorageSystemRecord> dataManager = DataManagerV2Factory.getInstance(String.class, StorageSystemRecord.class)
                    .build()) {
                LOG.info("Adding {} into the storage system database", this.getId());
                dataManager.putRecord(new StorageSystemRecord(this.getId()));
            }
        });
    }

    /**
     * Each metadata URL is resolved with getAllByName, which may perform a DNS lookup and return
     * several addresses; URLs that do not resolve are logged and skipped.
     */
    public List<InetAddress> getAllManagementAddresses() {
        final List<InetAddress> allAddresses = new ArrayList<>();
        for (String addressString : metaData.getUrls()) {
            InetAddress[] addresses;
            try {
                addresses = InetAddress.getAllByName(addressString);
                for (InetAddress address : addresses) {
                    allAddresses.add(address);
                }
            } catch (UnknownHostException e) {
                LOG.warn(
                        "Unable to get hostname for address \"{}\" for checking HTTPS support",
                        addressString,
                        e);
            }
        }
        allAddresses.sort((address1, address2) -> {
            final byte[] addressBytes1 = address1.getAddress();
            final byte[] addressBytes2 = address2.getAddress();
            if (addressBytes1.length < addressBytes2.length) {
                return -1;
            } else if (addressBytes1.length > addressBytes2.length) {
                return 1;
            }
            for (int i = addressBytes1.length - 1; i >= 0; i--) {
                if (addressBytes1[i] < addressBytes2[i]) {
                    return -1;
                } else if (addressBytes1[i] > addressBytes2[i]) {
                    return 1;
                }
            }

            return 0;
        });
        return allAddresses;
    }

    /**
     * Returns early under rpcOnly, when the status is anything but neverContacted or offline,
     * within five minutes of the last finished chain, or while a chain is running; otherwise it
     * claims the in-progress flag and starts the chain over the sorted management addresses.
     */
    private void queueCheckHttpsClientSupport() {
        if (symbolClientStrategy == SymbolClientStrategy.rpcOnly) {
            return;
        }
        final StorageSystemStatus localStatus = this.status;
        // A contacted array that is optimal, needs attention or is locked down is not reprobed;
        // only an array that has never answered or has gone offline triggers a check.
        if ((localStatus != StorageSystemStatus.neverContacted) && (localStatus != StorageSystemStatus.offline)) {
            LOG.trace("Skipping HTTPS client check as array status ({}) is not bad", localStatus);
            return;
        }
        final long now = System.currentTimeMillis();
        final long elapsed = now - lastHttpsCheckTime;
        LOG.trace("Number of millis since last HTTPS client check: {}", elapsed);
        final long minimumInMillis = TimeUnit.MINUTES.toMillis(HTTPS_SUPPORT_MINIMUM_RECHECK_MINUTES);
        if (elapsed < minimumInMillis) {
            LOG.trace(
                    "Skipping HTTPS client check as not enough millis have elapsed (elapsed: {}, required: {})",
                    elapsed,
                    minimumInMillis);
            return;
        }
        if (!httpsClientCheckInProgress.compareAndSet(false, true)) {
            LOG.trace("Skipping HTTPS client check as one is in progress");
            return;
        }
        checkHttpsClientSupport(getAllManagementAddresses());
    }

    /**
     * Probes one address per step: it removes the head of the list, connects asynchronously, and
     * each callback calls this method again with the shortened list. The chain ends either in the
     * empty-list branch or in onSuccess with no addresses left; both record lastHttpsCheckTime and
     * clear the in-progress flag.
     */
    private void checkHttpsClientSupport(final List<InetAddress> paths) {
        // On an empty list, a flag that was true is cleared and the password is revalidated; if
        // the flag was already false, the password is validated only while its status is still
        // unknown.
        if (paths.size() == 0) {
            LOG.info("{}: HTTPS client not supported", getId());
            if (httpsClientSupported.getAndSet(false)) {
                validatePassword();
            } else if (adminPasswordStatus.get() == PasswordStatus.unknown) {
                validatePassword();
            }
            lastHttpsCheckTime = System.currentTimeMillis();
            httpsClientCheckInProgress.set(false);
            return;
        }
        // The probe only checks whether a connection succeeds, using the security manager's
        // insecure client and no credentials context.
        final HttpRpcClient client = new HttpRpcClient(
                ControllerClientSecurityManager.getInstance().getInsecureHttpClient());
        final InetAddress address = paths.remove(0);
        client.connect(address, new NIOClientCallback<Object>() {

            @Override
            public void onTimeout() {
                LOG
                        .info("{}: Timed out checking for HTTPS client support on {}", getId(), address);
                client.close();
                checkHttpsClientSupport(paths);
            }

            @Override
            public void onError(Exception e) {
                LOG.info("{}: Error encountered checking for HTTPS client support on {}: {}", getId(), address, e.getMessage());
                LOG.debug("Error: ", e);
                client.close();
                checkHttpsClientSupport(paths);
            }

            @Override
            public void onSuccess(Object results) {
                client.close();
                LOG.info("{}: HTTPS client supported on {}", getId(), address);
                // Only the false-to-true transition empties the connection pool and revalidates,
                // so later clients are built by buildSymbolClient with HTTPS under httpsPreferred.
                if (!httpsClientSupported.getAndSet(true)) {
                    conPool.cleanupConnectionPool();
                    validatePassword();
                }
                if (paths.isEmpty()) {
                    lastHttpsCheckTime = System.currentTimeMillis();
                    httpsClientCheckInProgress.set(false);
                } else {
                    checkHttpsClientSupport(paths);
                }
            }
        });
    }

    /**
     * Builds the same ObjectName as initMBean; any failure, including a name that was never
     * registered, is ignored so shutdown continues.
     */
    private void deinitMBean() {
        try {
            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            final ObjectName name = new ObjectName("com.ni.eseries:type=StorageDevice,name=" + getId());
            try {
                server.unregisterMBean(name);
            } catch (Throwable t) {
                // ignore...
            }
        } catch (Throwable t) {
            // ignore...
        }
    }

    /**
     * Runs on every start(); unregistering an existing MBean of the same name first stops
     * registerMBean from failing with an already-registered instance when a device is started
     * again.
     */
    private void initMBean() {

        if (this.metaData.getUrls().size() == 0) {
            // too early in the lifecycle, no MBean
            return;
        }

        final String deviceName = getId();
        try {
            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName name = new ObjectName("com.ni.eseries:type=StorageDevice,name=" + deviceName);
                try {
                    server.unregisterMBean(name);
                } catch (Throwable t) {
                    // ignore...
                }
                server.registerMBean(this, name);
            } catch (Throwable ex) {
                LOG.info("Unable register Storage Device  MBean", ex);
            }
        } catch (Throwable t) {
            LOG.info("Unable register Device Mgr MBean", t);
        }
    }

    @Override
    public void close() {
        // Closes the pool and unregisters the MBean first, then clears the refresh flag and
        // cancels the address updater.
        shutdown();
        stop();
    }

    public void stop() {
        // Clearing the flag ends the change-state loop and makes later cache refreshes return the
        // cached graph; cancel(true) also interrupts an updater run that is in progress.
        doBackgroundRefreshes = false;
        if ((this.addressUpdaterTask != null) && !this.addressUpdaterTask.isCancelled()) {
            LOG.debug("Cancelling the recurring management address updater thread for device: {}", this.getId());
            this.addressUpdaterTask.cancel(true);
        }
    }

    /**
     * Returns the unique ID for this storage-system.
     *
     * @return the storage-system id
     */
    @Override
    public String getId() {
        // The id comes from the current metadata object, so setMetaData changes the id, including
        // the MBean name and database key used later.
        return metaData.getId();
    }

    public DeviceConnectionPool getConPool() {
        return conPool;
    }

    public ListeningScheduledExecutorService getThreadPool() {
        return threadPool;
    }

    public ArrayMetaData getMetaData() {
        return metaData;
    }

    /**
     * Computes the paths again from the current graph, connects to each one asynchronously and
     * records reachability on the path object, then publishes the new list. Callbacks may set
     * accessibility after the list is published, so readers can briefly see paths whose flag has
     * not been updated yet.
     */
    public void queueConnectivityCheck() {

        final Runnable task = () -> {
            final long now = System.currentTimeMillis();
            // Example: a last update 45 seconds ago gives a delta of 45, below the 60-second
            // minimum, so the task does nothing; at 60 seconds or more it proceeds if it can take
            // the lock.
            final long delta = TimeUnit.MILLISECONDS.toSeconds(now - lastMgmtAddrUpdateTime);

            // only try to update the addresses if 1 minute or more has elapsed since the previous
            // update.  And only 1 thread will be working on this at a time...
            if ((delta >= REST_BT_ADDR_UPDATE_SEC) && mgmtAddressLock.tryLock()) {

                try {
                    final List<ManagedPath> paths = findOutOfBandMgtPaths(graph);

                    if (paths != null) {
                        for (final ManagedPath path : paths) {
                            try {
                                // A new client is built per path, so the HTTPS-or-RPC choice of
                                // buildSymbolClient applies to each probe.
                                final Client client = buildSymbolClient();

                                final NIOClientCallback<Object> cb = new NIOClientCallback<Object>() {

                                    public void close() {
                                        try {
                                            client.close();
                                        } catch (IOException e) {
                                            // ignore...
                                        }
                                    }

                                    @Override
                                    public void onTimeout() {
                                        onError(SanModelException.mkDevlibException(ExceptionTypes.timeout, null));
                                    }

                                    @Override
                                    public void onError(final Exception t) {
                                        // attempt to connect to the path failed.
                                        close();
                                        path.setAccessible(false);
                                    }

                                    @Override
                                    public void onSuccess(final Object result) {
                                        // Success only marks the path reachable if the client
                                        // reports it is still connected.
                                        path.setAccessible(client.isConnected());
                                        close();
                                    }
                                };

                                client.connect(path.getIp(), cb);

                            } catch (IOException e) {
                                path.setAccessible(false);
                            }

                            // Thread.interrupted() also clears the interrupt flag. Returning here
                            // skips publishing the paths and updating the timestamp, while the
                            // finally block still releases mgmtAddressLock.
                            if (Thread.interrupted()) {
                                return;
                            }
                        }
                    }

                    lastMgmtAddrUpdateTime = System.currentTimeMillis();

                    // update the management paths.
                    lock.writeLock().lock();
                    try {
                        // The whole list is replaced rather than edited, which is why readers copy
                        // it under the read lock.
                        discoveredOutOfBandManagementPaths = paths;
                    } finally {
                        lock.writeLock().unlock();
                    }
                } finally {
                    mgmtAddressLock.unlock();
                }
            }
        };

        threadPool.submit(task);

    }

    public boolean isHttpsClientSupported() {
        return httpsClientSupported.get();
    }

    /**
     * httpsOnly always uses HTTPS; httpsPreferred uses it only after a probe has set
     * httpsClientSupported; rpcOnly, or httpsPreferred before a successful probe, uses the NIO RPC
     * client on the configured SYMbol port.
     */
    public Client buildSymbolClient() throws IOException {
        final Client client;
        if ((symbolClientStrategy == SymbolClientStrategy.httpsOnly)
                || ((symbolClientStrategy == SymbolClientStrategy.httpsPreferred) && httpsClientSupported.get())) {
            client = new HttpRpcClient(
                    ControllerClientSecurityManager.getInstance().getHttpClient(),
                    generateHttpContext());
        } else {
            client = new NIORPCClient(getSelMgr(), null, getSymbolPort());
        }
        return client;
    }

    /**
     * Each context carries the shared provider, so HTTPS calls authenticate with ADMIN_USERNAME
     * and whatever password is stored when the request is made.
     */
    public HttpClientContext generateHttpContext() {
        final HttpClientContext clientContext = HttpClientContext.create();
        clientContext.setCredentialsProvider(credentialsProvider);
        return clientContext;
    }

    public List<ManagedPath> getDiscoveredOutOfBandManagementPaths() {
        final List<ManagedPath> ret;
        try {
            lock.readLock().lock();
            // The copy lets callers iterate without holding the lock while connectivity checks or
            // setGraph replace the list.
            ret = new ArrayList<>(discoveredOutOfBandManagementPaths);
        } finally {
            lock.readLock().unlock();
        }

        return ret;
    }

    /**
     * With discovery enabled, the cached discovered list is returned and the graph argument is not
     * used. With discovery disabled, paths are computed from the given graph only when
     * forcePathDiscovery is true; otherwise an immutable empty list is returned.
     */
    public List<ManagedPath> getOutOfBandManagementPaths(final ObjectBundle graph,
            final boolean forcePathDiscovery) {
        final List<ManagedPath> ret;

        try {
            lock.readLock().lock();

            if (discoverAddressesEnabled) {
                ret = new ArrayList<>(discoveredOutOfBandManagementPaths);
            } else {
                if (forcePathDiscovery) {
                    // find the paths from the graph
                    ret = new ArrayList<>(findOutOfBandMgtPaths(graph, true));
                } else {
                    // return a empty set of paths...
                    ret = Collections.emptyList();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return ret;
    }

    public String getWWN() {
        final ObjectBundle x = this.graph;
        final String ret;
        if (x != null) {
            // A fetched graph takes precedence; the WWN stored in metadata is used only while no
            // graph exists.
            ret = x.getSa().getSaData().getSaId().getWorldWideName();
        } else {
            ret = metaData.getArrayWwn();
        }

        return ret;
    }

    /**
     * The fetcher is given the new id at once, so the next graph fetch is tagged with it.
     */
    public void setMetaData(ArrayMetaData metaData) {
        this.metaData = metaData;

        setObjectGraphFetcherSystemId(metaData);
    }

    public void setObjectGraphFetcherSystemId(ArrayMetaData arrayMetaData) {
        this.ogFetcher.setSystemId(arrayMetaData.getId());
    }

    public String getName() {
        return metaData.getArrayName();
    }

    public void setName(String name) {
        metaData.setArrayName(name);
    }

    public String getPassword() {
        return metaData.getPasswd();
    }

    public void setPassword(String password) {
        this.metaData.setPasswd(password);
        // Clears the stored cookies for this device's controller addresses whenever the password
        // changes.
        removeCookies();
    }

    public HostManagementService getHostService() {
        return hostService;
    }

    public SymbolStatisticsService getStatisticsService() {
        return statisticsService;
    }

    public SecurityService getSecurityService() {
        return securityService;
    }

    public ArrayManagementService getArrayService() {
        return arrayService;
    }

    public IscsiManagementService getIscsiService() {
        return iscsiService;
    }

    public FlashCacheManagementService getFlashCacheService() {
        return flashCacheService;
    }

    public VolumeManagementService getVolumeService() {
        return volumeService;
    }

    public RvmManagementService getRvmService() {
        return rvmService;
    }

    public ArvmManagementService getArvmService() {
        return arvmService;
    }

    public CopyManagementService getCopyService() {
        return copyService;
    }

    public EventLogService getEventLogService() {
        return melService;
    }

    public HardwareManagementService getHardwareManagementService() {
        return hardwareService;
    }

    public StorageSystemStatus getStatus() {
        final StorageSystemStatus ret;
        try {
            lock.readLock().lock();
            // The read lock gives a consistent read against writers that hold the write lock, such
            // as setGraph.
            ret = status;
        } finally {
            lock.readLock().unlock();
        }
        return ret;
    }

    /**
     * getGraph waits at most this long in load-balanced mode, in waits of up to one second each.
     */
    private static final long GRAPH_UPDATE_MAX_WAIT_MS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Minutes to wait before revalidating after the array reports a controller lockout.
     */
    private static final int LOCKOUT_WAIT_INTERVAL_MIN = 2;
    /**
     * Number of consecutive unexpected validatePassword results allowed before the status is set
     * to unknown.
     */
    private static final int PASSWORD_VALIDATION_MAX_RETRY = 5;

    /**
     * In a load-balanced configuration, waits a short time for a pending graph update first.
     *
     * @return the object graph for this device, or null if there is none.
     */
    @Nullable
    public ObjectBundle getGraph() {
        // In load-balanced mode the write lock is taken because the condition belongs to it. The
        // loop waits while the cached graph is older than latestChangeConfiguration. Example:
        // latest 12, cached 10; it waits until setGraph signals with generation 12 or 5 seconds
        // have passed. A null graph is returned without waiting.
        ObjectBundle ret;
        if (LOAD_BALANCED_CONFIGURATION) {
            final long ts = System.currentTimeMillis();

            lock.writeLock().lock();
            try {
                while (graph != null && latestChangeConfiguration.get() > graph.getConfigGeneration()
                        && System.currentTimeMillis() - ts <= GRAPH_UPDATE_MAX_WAIT_MS) {
                    graphUpdated.await(1, TimeUnit.SECONDS);
                }
                ret = graph;
            } catch (InterruptedException ignored) {
                ret = graph;
            } finally {
                lock.writeLock().unlock();
            }

            if (LOG.isDebugEnabled()) {
                final long timeDiff = System.currentTimeMillis() - ts;
                if (timeDiff > 0) {
                    LOG.debug("Waited {}ms for device [{}] graph update.", timeDiff, this.getId());
                }
            }
        } else {
            lock.readLock().lock();
            try {
                ret = graph;
            } finally {
                lock.readLock().unlock();
            }
        }

        return ret;
    }

    /**
     * Returns the storage-system-graph (never null).
     *
     * @throws SanModelException if we do not have an array graph
     */
    @Nonnull
    public ObjectBundle getGraphOrThrow() throws SanModelException {
        final ObjectBundle graph = getGraph();
        if (graph == null) {
            // A missing graph is reported as deviceOffline, whether the array has gone offline or
            // has never been fetched.
            throw SanModelException.mkDevlibException(ExceptionTypes.deviceOffline, null);
        }
        return graph;
    }

    /**
     * Sets the object-graph without firing any events.
     *
     * THIS IS ONLY USED IN UNIT TESTS!!!
     *
     * @param graph the object-graph
     */
    public void setObjectGraphDoNotFireEventsOnlyUsedInUnitTests(final ObjectBundle graph) {
        try {
            lock.writeLock().lock();
            this.graph = graph;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void setGraph(final ObjectBundle graph) {
        // The old status and a copy of the metadata are captured before any change, so the events
        // fired after the lock is released compare the state before and after this update.
        final StorageSystemStatus old = status;
        ArrayMetaData oldMetaData = new ArrayMetaData(getMetaData());
        try {
            lock.writeLock().lock();

            if (graph != null) {

                // A bundle with the same or a higher generation replaces the cached one. An older
                // bundle replaces it only if its world wide name differs. Example: cached 20,
                // incoming 18 with the same WWN keeps 20; with a different WWN, 18 is stored.
                if ((this.graph == null) || (graph.getConfigGeneration() >= this.graph.getConfigGeneration())) {
                    this.graph = graph;
                } else {
                    if (!graph.getSa().getSaData().getSaId().getWorldWideName().equals(this.graph.getSa().getSaData().getSaId().getWorldWideName())) {
                        this.graph = graph;
                    }
                }

                // The name and the lockdown status are taken from the incoming bundle even when
                // the older-generation check kept the cached graph.
                metaData.setArrayName(graph.getSa().getSaData().getStorageArrayLabel());

                // Paths are taken from the graph only while none are known. Their addresses are
                // merged into the URLs through a set, which drops duplicates and does not keep the
                // original order; the device is then marked dirty.
                if (discoveredOutOfBandManagementPaths.isEmpty()) {
                    // discover the management paths from the graph
                    final List<ManagedPath> paths = findOutOfBandMgtPaths(graph);
                    discoveredOutOfBandManagementPaths = paths;

                    final Set<String> urls = Sets.newHashSet(metaData.getUrls());
                    // add these addresses to the set
                    for (final ManagedPath x : paths) {
                        urls.add(x.getIp().getHostAddress());
                    }

                    // and set the list back...
                    metaData.setUrls(new ArrayList<String>(urls));
                    // set the array WWN
                    metaData.setArrayWwn(graph.getSa().getSaData().getSaId().getWorldWideName());
                    this.setDirty(true);
                }

                // check whether the storage-system is locked down or in service mode
                if (isStorageLockdown(graph.getSa().getSaData()) || isStorageInServiceMode(graph.getController())) {
                    setLockdownStatus(true);
                } else {
                    setLockdownStatus(false);
                }
            }

            // Wakes getGraph callers waiting for a newer generation, even when the bundle was null
            // or kept older.
            if (LOAD_BALANCED_CONFIGURATION) {
                graphUpdated.signalAll();
            }
        } finally {
            lock.writeLock().unlock();
        }
        // Events are fired after the write lock is released, so event handlers that call getStatus
        // or getGraph do not block against this update.
        String wwn = null;
        if (this.graph != null) {
            // If we have the graph build it
            // otherwise it will be null.
            wwn = this.graph.getSa().getSaData().getSaId().getWorldWideName();
        }
        if (isNewDevice) {
            isNewDevice = false;
            EventGenerator.generateNewDeviceStatusEvent(this);
        }
        EventGenerator.generateStorageDeviceStatusEvent(this.getMetaData().getId(), old, this.status, wwn);
        EventGenerator.generateStorageSystemMDEvent(this.getId(), oldMetaData, new ArrayMetaData(this.getMetaData()));
        // Wakes any thread waiting on this device's monitor after every graph update, including a
        // null one.
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Returns true if any controller is in t10Pi service mode or t10Pi lockdown; an empty array
     * gives false.
     */
    public boolean isStorageInServiceMode(@Nonnull final Controller[] controllers) {
        boolean serviceMode = false;
        for (final Controller c : controllers) {
            switch (c.getControllerErrorMode()) {
                case t10PiServiceMode:
                case t10PiLockdown:
                    serviceMode = true;
                    break;
                default:
                    break;
            }
        }
        return serviceMode;
    }

    /**
     * Checks the object graph to see if the Storage-System is currently locked down.
     *
     * @param saData the graph data for the controller.
     * @return true if lockdown, false if not.
     */
    public static boolean isStorageLockdown(SAData saData) {
        // The attributes are a flat list of id/value pairs, [id0, value0, id1, value1, ...]. The
        // loop reads pairs only, so a trailing odd element is ignored. Either lockdown id paired
        // with the value 1 returns true at once.
        if (saData == null) {
            return false;
        }
        final int[] attributes = saData.getArrayAttributes();
        for (int i = 0; i < attributes.length - 1; i += 2) {
            if (attributes[i] == SAAttributeID.controllerLockedDown.ordinal()) {
                if (attributes[i + 1] == 1) {
                    return true;
                }
            }
            if ((attributes[i] == SAAttributeID.t10PiAnalysisLockdown.ordinal())
                    && (attributes[i + 1] == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves lockdown cause from object graph
     *
     * @param saData the graph data for the controller.
     * @return lockdown cause
     */
    public static LockdownCause getLockdownCause(SAData saData) {
        // Scans the same id/value pairs as isStorageLockdown; if the cause id appears more than
        // once, the last pair wins. Values 0 to 7 map to causes, and any other value is logged and
        // treated as unknown.
        if (saData == null) {
            return LockdownCause.unknown;
        }
        final int[] attributes = saData.getArrayAttributes();
        LockdownCause lockdownCause = LockdownCause.unknown;
        for (int i = 0; i < attributes.length - 1; i += 2) {
            if (attributes[i] == SAAttributeID.controllerLockdownCause.ordinal()) {

                switch (attributes[i + 1]) {
                    case 0:
                        lockdownCause = LockdownCause.unknown;
                        break;
                    case 1:
                        lockdownCause = LockdownCause.dacstoreMismatch;
                        break;
                    case 2:
                        lockdownCause = LockdownCause.dacstoreUprev;
                        break;
                    case 3:
                        lockdownCause = LockdownCause.databaseRecovery;
                        break;
                    case 4:
                        lockdownCause = LockdownCause.missingDrives;
                        break;
                    case 5:
                        lockdownCause = LockdownCause.cacheRestoreRecovery;
                        break;
                    case 6:
                        lockdownCause = LockdownCause.invalidMemoryConfig;
                        break;
                    case 7:
                        lockdownCause = LockdownCause.t10PiLockdown;
                        break;
                    default:
                        assert false : attributes[i];
                        LOG.warn("Unknown LockdownCause: {}", attributes[i + 1]);
                        lockdownCause = LockdownCause.unknown;
                        break;
                }
            }
        }
        return lockdownCause;
    }

    /**
     * Make a list of management paths which the app can use for
     * out of band management. Paths are added for every controller
     * ethernet interface whose link is up and which has a usable
     * address.
     *
     * @param graph The storage-system-graph
     */
    protected List<ManagedPath> findOutOfBandMgtPaths(@Nullable final ObjectBundle graph) {
        // Passes discoverAddressesEnabled as the force flag, so this overload returns an empty
        // list when discovery is turned off.
        return findOutOfBandMgtPaths(graph, discoverAddressesEnabled);
    }

    /**
     * Returns an empty list when not forced, when both IPv4 and IPv6 discovery are off, or when
     * the graph is null. Otherwise it emits one path per enabled address family on each ethernet
     * interface whose link is up.
     */
    private List<ManagedPath> findOutOfBandMgtPaths(final ObjectBundle graph,
            final boolean forcePathDiscovery) {
        final List<ManagedPath> paths = new ArrayList<>();

        if (forcePathDiscovery && (ipv4Enabled || ipv6Enabled) && (graph != null)) {

            final Controller[] controllers = graph.getController();

            // Use the minimum slot for alias a; all other controllers are b.
            int slotBase = Integer.MAX_VALUE;
            for (final Controller c : controllers) {
                // Example: controllers in slots 1 and 2 give slotBase 1, so slot 1 becomes alias a
                // and slot 2 becomes alias b. Controllers that share the lowest slot are all a.
                if (c.getPhysicalLocation().getSlot() < slotBase) {
                    slotBase = c.getPhysicalLocation().getSlot();
                }
            }

            for (final Controller c : controllers) {
                NetInterfaceTypeData[] interfaces = c.getNetInterfaces();
                for (final NetInterfaceTypeData x : interfaces) {
                    try {
                        NetInterfaceType interfaceType = x.getInterfaceType();

                        if (interfaceType == NetInterfaceType.ethernet) {
                            final EthernetInterface ethernet = x.getEthernet();
                            // The interface channel becomes the path's port number, which
                            // identifies which controller port the address belongs to.
                            int portNumber = ethernet.getChannel();
                            // if the link status is up.
                            if (ethernet.getLinkStatus() == LinkStatus.up) {
                                int slot = c.getPhysicalLocation().getSlot();

                                final ManagedPath.ControllerAlias alias;
                                if (slot == slotBase) {
                                    alias = ManagedPath.ControllerAlias.a;
                                } else {
                                    alias = ManagedPath.ControllerAlias.b;
                                }

                                final String ref = c.getControllerRef();
                                // If ipv4 is enabled.

                                if (ethernet.isIpv4Enabled() && ipv4Enabled) {
                                    try {
                                        final int ip = ethernet.getIp();
                                        final String ipV4Address = ethernet.getIpv4Address();

                                        // skip unconfigured (0.0.0.0) and link-local (169.*) addresses
                                        if (ip != 0
                                                && !"0.0.0.0".equals(ipV4Address)
                                                && !ipV4Address.startsWith("169.")) {
                                            // The int is passed as unsigned decimal text. InetAddress reads
                                            // a single decimal number as a whole 32-bit IPv4
                                            // value; for example, 167772161 gives 10.0.0.1. The
                                            // filter above checks the string form, so both forms
                                            // must describe the same address.
                                            final InetAddress addr = InetAddress.getByName(Integer.toUnsignedString(ip));
                                            if (addr != null) {
                                                final ManagedPath path = new ManagedPath(alias, addr, ref, portNumber, true);
                                                paths.add(path);
                                            }
                                        }
                                    } catch (UnknownHostException ex) {
                                        // ignore...
                                    }
                                }

                                if (ethernet.isIpv6Enabled() && ipv6Enabled) {
                                    try {

                                        // The static routable IPv6 address comes as a string
                                        // without separators; formatIPv6Address adds colons so
                                        // getByName can parse it.
                                        final String ipv6 = ethernet.getIpv6PortStaticRoutableAddress().getAddress();
                                        final String formattedAddress = formatIPv6Address(ipv6);
                                        final InetAddress addr = Inet6Address.getByName(formattedAddress);
                                        if (addr != null) {
                                            final ManagedPath path = new ManagedPath(alias, addr, ref, portNumber, true);
                                            paths.add(path);
                                        }
                                    } catch (UnknownHostException ex) {
                                        // ignore...
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        LOG.info("Caught an unknown error discovering controller ip addresses!", t);
                    }
                }
            }

            return paths;
        } else {
            return paths;
        }
    }

    /**
     * Inserts a colon after every fourth character except at the end. A 32-character input such as
     * "fe800000000000000000000000000001" becomes "fe80:0000:0000:0000:0000:0000:0000:0001", eight
     * groups of four.
     */
    private String formatIPv6Address(final String address) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, count = 1, length = address.length(); i < length; ++i, ++count) {
            builder.append(address.charAt(i));
            if ((count % 4) == 0 && (count < length)) {
                builder.append(':');
            }
        }

        return builder.toString();
    }

    /**
     * Schedules a change-state check, optionally after a back-off delay.
     *
     * @param delay true to wait the back-off time before the check
     */
    public void queueChangeStateCall(final boolean delay) {

        // Returning silently once stop() has run is what ends the change-state loop, because each
        // poll schedules the next one through this method.
        if (!doBackgroundRefreshes) {
            return;
        }

        final long delayTime = delay ? RETRY_BACKOFF_TIME_SEC : 0;

        threadPool.schedule((Runnable) this::doChangeStateCall, delayTime, TimeUnit.SECONDS);
    }

    /**
     * Long-polls the array with the last known configuration generation and critical MEL sequence
     * number. Every callback closes the client and schedules the next poll, so the loop keeps
     * itself going. Timeouts and errors retry after the back-off; successes poll again at once,
     * because the array holds each call for up to 30 seconds.
     */
    public void doChangeStateCall() {
        // get a connection to the storage array
        final FTClient client = getConPool().getFTClient();
        client.setRetryCount(2);
        final ObjectBundle tmpGraph = this.graph;
        // Without a graph the generation sent is 0, so any non-zero reported generation triggers
        // the first graph fetch.
        final long configGen = (tmpGraph == null) ? 0 : tmpGraph.getConfigGeneration();

        final ChangeState state = new ChangeState();
        state.setConfigGeneration(configGen);
        state.setLastCriticalMelSeqNumber(currentCriticalMel);

        final ChangeQueryDescriptor query = new ChangeQueryDescriptor();
        query.setLastKnown(state);
        query.setMaxWait(CHANGE_STATE_WAIT_SECONDS);

        // make async call to detect change
        client.call("getChangeState", query, new NIOClientCallback<ChangeState>() {

            @Override
            public void onTimeout() {
                client.close();
                queueChangeStateCall(true);
            }

            @Override
            public void onError(final Exception t) {
                // there was an error retrieving the change state object, try fetching the graph instead.
                client.close();
                // A graph fetch after a failed poll sets the status: a connection failure marks
                // the device offline, and authentication failures update the password status.
                requestCacheRefresh(new RefreshRequestToken());

                queueChangeStateCall(true);
                //Test connectivity to the HTTPS server
                queueCheckHttpsClientSupport();
            }

            @Override
            public void onSuccess(ChangeState results) {
                client.close();
                lastSeenTimestamp = System.currentTimeMillis();
                currentCriticalMel = results.getLastCriticalMelSeqNumber();
                latestChangeConfiguration.set(results.getConfigGeneration());

                // For asup / autoSCC, Get list of critical mels since the last Asup was sent.
                if (prevCriticalMel == -1) {
                    prevCriticalMel = currentCriticalMel;
                } else if (prevCriticalMel != currentCriticalMel) {
                    ObjectBundle bundle = graph;
                    if (bundle != null) {
                        String wwn = bundle.getSa().getSaData().getSaId().getWorldWideName();
                        boolean asupEnabled = bundle.getSa().isAsupEnabled();
                        EventGenerator.generateCriticalMelChangeEvent(StorageDevice.this.getId(), wwn, asupEnabled, prevCriticalMel, currentCriticalMel);
                        prevCriticalMel = currentCriticalMel;
                    }
                }

                // check to see if we need to update our graph...
                final boolean ignore = Boolean.getBoolean("com.ni.ignoregc");
                if (!ignore && (results.getConfigGeneration() != configGen)) {
                    // generation number has changed, do a graph fetch...
                    requestCacheRefresh(new RefreshRequestToken());

                    queueChangeStateCall(false);
                } else {
                    queueChangeStateCall(false);
                }
            }
        });
    }

    /**
     * Start fetching and caching a object graph.
     *
     * This should be called after a mutating operation on a storage-system
     * so that the cached object graph stays in sync with the array. The call
     * is async.
     *
     * @param waitToken The token to use to wait for completion.
     * @return A ListenableFuture representing the result of the cache refresh.
     */
    public ListenableFuture<ObjectBundle> requestCacheRefresh(final RefreshRequestToken waitToken) {
        return doRequestCacheRefresh(waitToken);
    }

    /**
     * @param token The token to use to wait for completion.
     * @return A ListenableFuture representing the result of the cache refresh.
     */
    private ListenableFuture<ObjectBundle> doRequestCacheRefresh(final RefreshRequestToken token) {
        // Once stopped, no fetch is made and the returned future completes at once with the cached
        // graph, which may be null.
        if (!doBackgroundRefreshes) {
            return Futures.immediateFuture(graph);
        }

        final FTClient client = conPool.getFTClient();
        final SettableFuture<ObjectBundle> future = SettableFuture.create();
        // The caller that wins this compareAndSet fetches capabilities first and then runs the
        // graph fetch by calling this method again. setFuture links that inner result to the
        // future already handed out, so the caller is told when the graph is fetched, not when the
        // capabilities are.
        if (prodCapsSetFetched.compareAndSet(false, true)) {
            LOG.debug("Fetching product capabilities list for device {}.", getId());
            /*  Make a call to the getProductCapabilities()
            to retrieve the determine what the array supports */
            final ListenableFuture<ProductCapabilityList> capabilitiesCallback = client.callAsyncWithAutoClose("getProductCapabilities", null);
            Futures.addCallback(capabilitiesCallback, new FutureCallback<ProductCapabilityList>() {
                @Override
                public void onSuccess(ProductCapabilityList prodCapList) {
                    StorageDevice.this.prodCapsSet = ImmutableSet.copyOf(prodCapList.getProductCapabilities());
                    LOG.debug("Successfully retrieved the product capabilities for device {}.", getId());
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Supported product capabilities on device {}: {}", getId(), Joiner.on(", ").join(prodCapList.getProductCapabilities()));
                    }
                    ogFetcher.setProductCapabilities(prodCapsSet);
                    // Once we have the capabilities, continue the graph fetch.
                    // This will pass the original future that callers are waiting on so we alert
                    // requesters of the first graph fetch, not the capability fetch.
                    future.setFuture(doRequestCacheRefresh(token));
                }

                public void onFailure(Throwable t) {
                    if (t instanceof SanModelException) {
                        LOG.warn("Error retrieving ProductCapabilities for device {}!: {}", getId(), t.getMessage());
                        LOG.debug("Error retrieving ProductCapabilities for device {}!: {}", getId(), t);
                        // Only a connection failure changes the status to offline; other
                        // capability errors are logged and retried.
                        if (ExceptionTypes.connectionfailed.name().equals(((SanModelException) t).getCode())) {
                            sendOfflineStatusEvent();
                        }
                    } else {
                        LOG.warn("Error retrieving ProductCapabilities for device {}!", getId(), t);
                    }
                    // Clearing the flag before the scheduled retry makes the retry fetch
                    // capabilities again. Retries continue every 5 seconds until one succeeds or
                    // stop() makes the refresh return the cached graph.
                    prodCapsSetFetched.set(false);
                    threadPool.schedule(
                            () -> future.setFuture(doRequestCacheRefresh(token)),
                            RETRY_BACKOFF_TIME_SEC,
                            TimeUnit.SECONDS);
                }
            }, MoreExecutors.directExecutor());
        } else {
            try {
                final long fetchStart = System.currentTimeMillis();
                this.ogFetcher.doObjectGraphFetch(getThreadPool(), client, new NIOClientCallback<ObjectBundle>() {

                    @Override
                    public void onTimeout() {
                        client.close();
                        onError(new Exception("timeout"));
                    }

                    @Override
                    public void onError(Exception t) {
                        // checkLockdown stays true only for errors that are not connection, trust
                        // or authentication failures; for those, a getSAData call decides whether
                        // the failure is a lockdown.
                        boolean checkLockdown = true;
                        client.close();

                        if (t instanceof SanModelException) {
                            // Logged at warn level only while the device is not already offline
                            // and the error is not a connection failure, so repeated failures of
                            // an offline array are logged at debug level only.
                            if ((status != StorageSystemStatus.offline)
                                    && !ExceptionTypes.connectionfailed.name().equals(((SanModelException) t).getCode())) {
                                LOG.warn("Error retrieving graph for device {}: {}", getId(), t.getMessage());
                                LOG.debug("Error retrieving graph for device {}", getId(), t);
                            }
                            if (ExceptionTypes.connectionfailed.name().equals(((SanModelException) t).getCode())) {
                                checkLockdown = false;
                                sendOfflineStatusEvent();
                            } else if (ExceptionTypes.untrusted.name().equals(((SanModelException) t).getCode())) {
                                checkLockdown = false;
                            } else if (String.valueOf(ReturnCode.authFailPassword.value).equals(((SanModelException) t).getCode())) {
                                setPasswordStatus(PasswordStatus.invalid);
                                checkLockdown = false;
                            } else if (String.valueOf(ReturnCode.authFailContLockout.value).equals(((SanModelException) t).getCode())) {
                                setPasswordStatus(PasswordStatus.securityLockout);
                                checkLockdown = false;
                            }
                        } else {
                            LOG.warn("Error retrieving graph for device {}", getId(), t);
                        }

                        if (checkLockdown) {
                            //Check to see if the array is locked down.
                            setLockdownStatus(client);
                        }

                        // Queuing a null graph keeps the cached graph but still runs setGraph's
                        // events and signal, and then the object events with a null new graph.
                        queueHandleNewObjectGraphAndFireEvents(null);
                        token.setError(t);
                        token.release();
                        future.setException(t);
                    }

                    // Runs only on success, so the average fetch time reflects completed fetches
                    // only.
                    private void setGraphCounters(final long fetchTime) {

                        objectGraphFetchCount.incrementAndGet();
                        lastObjectGraphFetchTime.set(fetchTime);
                        objectGraphFetchTimeTotal.addAndGet(fetchTime);
                    }

                    @Override
                    public void onSuccess(final ObjectBundle results) {
                        client.close();
                        final long fetchTime = System.currentTimeMillis() - fetchStart;

                        // check for lockdown
                        setLockdownStatus(client);

                        setGraphCounters(fetchTime);
                        LOG.debug("Object Graph Fetch for {}: {}ms", getId(), fetchTime);

                        final Runnable run = () -> {
                            handleNewObjectGraphAndFireEvents(results);
                            token.release();
                        };

                        threadPool.execute(run);

                        future.set(results);
                    }
                });
            } catch (Exception e) {
                // Errors thrown while starting the fetch fail both the token and the future, so
                // waiters are not left blocked.
                token.setError(e);
                token.release();
                future.setException(e);
            }
        }

        return future;
    }

    public void sendOfflineStatusEvent() {
        // Only the transition into offline is logged and fires an event; the event runs on the
        // pool and carries the WWN stored in metadata, since the graph may be stale.
        if (status != StorageSystemStatus.offline) {
            final StorageSystemStatus oldStatus = status;
            status = StorageSystemStatus.offline;
            LOG.warn("Changing storage system status of device {} from {} to {}", getId(), oldStatus, status);
            final Runnable eventTask = () -> {
                EventGenerator.generateStorageDeviceStatusEvent(this.getMetaData().getId(), oldStatus,
                        status, this.getMetaData().getArrayWwn());
            };
            threadPool.submit(eventTask);
        }
    }

    /**
     * Outside lockdown the status is derived again from the cached graph: null gives
     * neverContacted, a needs-attention flag gives needsAttn, and anything else gives optimal. A
     * call with false can therefore move an offline device back to optimal. No event is fired
     * here.
     */
    public void setLockdownStatus(boolean lockDown) {
        final StorageSystemStatus oldStatus = status;
        if (lockDown) {
            status = StorageSystemStatus.lockDown;
        } else {
            if (graph == null) {
                status = StorageSystemStatus.neverContacted;
            } else if (graph.getSa().getSaData().isNeedsAttention()) {
                status = StorageSystemStatus.needsAttn;
            } else {
                status = StorageSystemStatus.optimal;
            }
        }
        if (oldStatus != status) {
            LOG.info("Changing storage system status of device {} from {} to {}", getId(), oldStatus, status);
        }
    }

    /**
     * Check to see if the array is locked down and set the device status accordingly
     *
     * @param client the client used to query the storage-system data
     */
    public void setLockdownStatus(FTClient client) {

        // Use the internal API getSAData to get the storage-system data.

        try {
            NIOClientCallback<SAData> nioClientCallback = new NIOClientCallback<SAData>() {
                @Override
                public void onTimeout() {
                    client.close();
                    LOG.warn("Timeout during callback from getSAData");
                }

                @Override
                public void onError(Exception e) {
                    client.close();
                    if (status != StorageSystemStatus.offline) {
                        LOG.warn("Exception in callback from getSAData", e);
                    }
                    if (e instanceof SanModelException) {
                        if (ExceptionTypes.connectionfailed.name().equals(((SanModelException) e).getCode())) {
                            sendOfflineStatusEvent();
                        }
                    }
                }

                @Override
                public void onSuccess(SAData results) {
                    client.close();
                    if (isStorageLockdown(results)) {
                        // Set the wwn
                        metaData.setArrayWwn(results.getSaId().getWorldWideName());
                        setLockdownStatus(true);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Async getSaData call succeeded! Attributes: {}", Arrays.toString(results.getArrayAttributes()));
                        }
                    } else {
                        setLockdownStatus(false);
                    }
                }
            };
            client.call("getSAData", null, nioClientCallback);
        } catch (Exception e) {
            LOG.info("Exception in setLockdownStatus.", e);
        }
    }

    /**
     * The event fires only if the value actually changes and this thread's compareAndSet succeeds,
     * so two threads setting the same new value produce one event. The event runs later on the
     * pool and reports whatever value is current by then.
     */
    public void setPasswordStatus(PasswordStatus status) {
        final PasswordStatus old = adminPasswordStatus.get();
        if ((old != status) && adminPasswordStatus.compareAndSet(old, status)) {
            final Runnable eventTask = () -> {
                EventGenerator.generatePasswordStatusEvent(this.getMetaData().getId(), old,
                        adminPasswordStatus.get());
            };
            threadPool.submit(eventTask);
        }

    }

    /**
     * Borrows a pooled connection and validates over it; a failure to connect is logged at debug
     * level and leaves the password status unchanged.
     */
    public void validatePassword() {
        conPool.getClient("", new ConnectionCallback() {
            @Override
            public void onSuccess(AbstractRPCControllerClient client) {
                doValidatePassword(client);
            }

            @Override
            public void onError(SanModelException t) {
                // Ignore
                LOG.debug("Error connecting to device {} to validate password", getId(), t);
            }
        });
    }

    /**
     * Counts consecutive unexpected validatePassword results; the callback's own setPasswordStatus
     * resets it to 0 whenever a definite status is reached.
     */
    private final AtomicInteger PASSWORD_VALIDATION_COUNTER = new AtomicInteger();

    @SuppressFBWarnings(value = "FORWARD_NULL", justification = "11/12/14:Intentional:jdoe")
    private void doValidatePassword(SymbolClient client) {
        LOG.info("Validating the storage-system password.");
        client.call("validatePassword", null, new NIOClientCallback<ReturnCode>() {
            @Override
            public void onTimeout() {
                LOG.warn("Timeout on password validation");
                close();
            }

            public void close() {
                try {
                    client.close();
                } catch (Exception e) {
                    LOG.warn("Unable to retrieve a connection to validate storage-system password!", e);
                }
            }

            @Override
            public void onError(Exception t) {
                LOG.warn("Error on password validation", t);
                close();
            }

            // Shadows the outer method so that every definite result first resets the retry
            // counter.
            private void setPasswordStatus(PasswordStatus status) {
                PASSWORD_VALIDATION_COUNTER.set(0);
                StorageDevice.this.setPasswordStatus(status);
            }

            @Override
            public void onSuccess(ReturnCode results) {
                close();
                switch (results) {
                    case ok:
                        LOG.info("Successfully validated the stored storage-system password.");
                        setPasswordStatus(PasswordStatus.valid);
                        break;

                    case authFailPassword:
                        LOG.warn("Validate password received: {}. Setting passwordStatus to invalid!", results);
                        setPasswordStatus(PasswordStatus.invalid);
                        break;

                    case authFailParam:
                        LOG.warn("We received '{}' validating the password. Refreshing graph and retrying.", results);
                        final ListenableFuture<ObjectBundle> future = requestCacheRefresh(new RefreshRequestToken());
                        future.addListener(() -> {
                            LOG.info("Successfully updated the graph, re-validating the password.");
                            validatePassword();
                        }, threadPool);
                        break;

                    case authFailContLockout:
                        LOG.warn("The storage-device is currently locked out because of too many authentication failures! Waiting {} minutes to validate the password.", LOCKOUT_WAIT_INTERVAL_MIN);
                        setPasswordStatus(PasswordStatus.securityLockout);
                        threadPool.schedule(() -> validatePassword(), LOCKOUT_WAIT_INTERVAL_MIN, TimeUnit.MINUTES);
                        break;
                    default:
                        // Example: the fifth unexpected result in a row reaches
                        // PASSWORD_VALIDATION_MAX_RETRY, sets unknown and resets the counter; the
                        // first four each trigger another validatePassword.
                        if (PASSWORD_VALIDATION_COUNTER.incrementAndGet() >= PASSWORD_VALIDATION_MAX_RETRY) {
                            LOG.warn("Exceeded the retry count attempting to validate the password. We received an unexpected result: {}. Setting status to unknown.", results);
                            setPasswordStatus(PasswordStatus.unknown);
                        } else {
                            LOG.warn("Re-running validatePassword, we received an unexpected result: {}.", results);
                            validatePassword();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public long getGraphFetchCount() {
        return objectGraphFetchCount.get();
    }

    /**
     *
     * Requests an object graph update and waits for it to complete.
     *
     * Call this after a mutating operation to synchronously wait for the
     * updated object graph.
     *
     * @return the result of waiting on the refresh token, or true if we were interrupted
     */
    public boolean requestAndWaitForUpdate() throws Exception {
        // Blocks until the refresh releases the token, then rethrows any error the fetch recorded.
        // An interrupt while waiting returns true without rethrowing.
        final boolean ret;
        try {
            RefreshRequestToken token = new RefreshRequestToken();
            requestCacheRefresh(token);
            ret = token.waitFor();
            final Exception error = token.getError();
            if (error != null) {
                throw error;
            }
        } catch (InterruptedException ignored) {
            return true;
        }
        return ret;
    }

    /**
     *
     * Queues the handling of a newly fetched object graph: the graph is stored,
     * the device state is updated and the resulting events are fired.
     *
     * @param newGraph The array graph (may be null)
     *
     */
    private void queueHandleNewObjectGraphAndFireEvents(@Nullable final ObjectBundle newGraph) {
        threadPool.execute(() -> {
            handleNewObjectGraphAndFireEvents(newGraph);
        });
    }

    private void handleNewObjectGraphAndFireEvents(@Nullable final ObjectBundle newGraph) {
        try {
            // update the graphs and generate the change events
            final ObjectBundle oldGraph = graph;
            setGraph(newGraph);

            // generate the events for objects which have been updated...
            EventGenerator.generateOGEvents(getId(), oldGraph, newGraph);
        } catch (Throwable t) {
            LOG.info("Error in event processing", t);
        }
    }

    /**
     * Creates and returns an AuthGenerator to handle signon's to another
     * controller using the stored password. NOT AUTHENTICATED YET!
     *
     * @param server The storage array device to connect to
     *
     * @return The SYMbolAuthGenerator, or null if there is no graph
     */
    public SYMbolAuthGenerator makeAuthGenerator(final InetAddress server) {
        return makeAuthGenerator(server, getPassword());
    }

    /**
     * Creates and returns an AuthGenerator to handle signon's to another
     * controller. NOT AUTHENTICATED YET!
     *
     * @param server Server to talk to for proxy auth
     * @param password The connection credentials; the stored password is used if null
     * @return a auth generator
     */
    public SYMbolAuthGenerator makeAuthGenerator(final InetAddress server,
            String password) {
        final ObjectBundle graph = this.graph;
        // A null password means the stored one, so callers can override the password for a single
        // sign-on without changing the stored one.
        if (password == null) {
            password = getPassword();
        }

        return makeAuthGenerator(server, password, graph, latestChangeConfiguration.get());
    }

    /**
     * Creates and returns an AuthGenerator to handle signon's to another
     * controller. NOT AUTHENTICATED YET!
     *
     * @param server Server to talk to for proxy auth
     * @param password The connection credentials
     * @param objectBundle the array graph
     * @param configGen the latest known config generation
     *
     * @return a auth generator, or null if it could not be created
     */
    public static SYMbolAuthGenerator makeAuthGenerator(final InetAddress server,
            final String password, final ObjectBundle objectBundle, final long configGen) {

        SYMbolAuthGenerator authGen = null;

        try {
            if (objectBundle != null) {
                authGen = new SYMbolAuthGenerator(Client.api, server, objectBundle.getSa().getSaData());
                authGen.setPassword(password);
                // Uses the larger of the bundle's generation and the given one. Example: bundle
                // generation 40 and latest reported 42 give 42. A null bundle, or any exception
                // while building, yields null.
                final long configGeneration
                        = (objectBundle.getConfigGeneration() > configGen) ? objectBundle.getConfigGeneration()
                        : configGen;
                authGen.setConfigGeneration(configGeneration);
            }

        } catch (Exception e) {
            authGen = null;
        }

        return authGen;
    }

    /**
     * Creates and returns an AuthGenerator to handle signon's to another
     * controller. NOT AUTHENTICATED YET!
     *
     * @param server Server to talk to for proxy auth
     * @param password The connection credentials
     * @param objectBundle the array graph
     *
     * @return a auth generator, or null if it could not be created
     */
    public static SYMbolAuthGenerator makeAuthGenerator(final InetAddress server,
            final String password, final ObjectBundle objectBundle) {

        SYMbolAuthGenerator authGen = null;

        try {
            if (objectBundle != null) {
                authGen = new SYMbolAuthGenerator(Client.api, server, objectBundle.getSa().getSaData());
                authGen.setPassword(password);
                // Unlike the four-argument overload, this uses only the bundle's own generation.
                final long configGeneration = objectBundle.getConfigGeneration();
                authGen.setConfigGeneration(configGeneration);
            }
        } catch (Exception e) {
            authGen = null;
        }

        return authGen;
    }

    /**
     * Provided a plaintext password, encrypt the password and return an
     * EncryptedPassword object suitable for use in a supported set array password
     * request.
     *
     * @param newPassword The requested password
     * @return The encrypted password bits.
     * @throws SanModelException For error encrypting password
     */
    public EncryptedPassword encryptArrayPassword(final String newPassword)
            throws SanModelException {
        // The stored password is the encryption key for the new one, so it must be the password
        // the array currently accepts.
        return encryptArrayPassword(getPassword(), newPassword);
    }

    /**
     * Provided a encryption password and a desired array login password, encrypt the password and
     * return an EncryptedPassword object suitable for use in a supported set array password request.
     *
     * @param currentArrayPassword The array password used to encrypt the new password
     * @param newPassword The new password to apply
     *
     * @return The encrypted password bits.
     * @throws SanModelException For error encrypting password
     */
    public EncryptedPassword encryptArrayPassword(final String currentArrayPassword,
            final String newPassword) throws SanModelException {
        final byte[] encodedPassword = newPassword.getBytes(ARRAY_PASSWORD_ENCODING);
        // The encryption depends on the storage-array data from the currently cached graph, so a
        // graph must have been fetched.
        final SAData currentSaData = getGraph().getSa().getSaData();
        final byte[] encodedCurrentPassword = currentArrayPassword.getBytes(ARRAY_PASSWORD_ENCODING);
        return buildEncryptedPassword(encodedPassword, currentSaData, encodedCurrentPassword,
                "Unable to generate encrypted array password");
    }

    /**
     * Encrypt the user-provided CHAP secret with the stored array password.
     *
     * @param chapSecret The secret to encrypt
     * @return encrypted password token.
     * @exception SanModelException -- If the secret cannot be encrypted.
     */
    public EncryptedPassword encryptChapSecret(final String chapSecret)
            throws SanModelException {
        final byte[] encodedChapSecret = chapSecret.getBytes(CHAP_SECRET_ENCODING);
        final SAData currentSaData = getGraph().getSa().getSaData();
        // The secret is ASCII-encoded, but the key password is UTF-16BE like all array passwords.
        final byte[] encodedCurrentPassword = getPassword().getBytes(ARRAY_PASSWORD_ENCODING);
        return buildEncryptedPassword(encodedChapSecret, currentSaData, encodedCurrentPassword,
                "Unable to generate encrypted CHAP secret");
    }

    private EncryptedPassword buildEncryptedPassword(byte[] encodedNewPassword, SAData currentSaData,
            byte[] encodedCurrentPassword, String exceptionMessage) throws SanModelException {
        // A GeneralSecurityException is logged with the caller's message and rethrown as an
        // unexpectedError SanModelException.
        try {
            return EncryptedPasswordFactory.buildEncryptedPassword(currentSaData, encodedCurrentPassword, encodedNewPassword);
        } catch (GeneralSecurityException e) {
            LOG.warn(exceptionMessage, e);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
        }
    }

    /**
     * Does the same encryption as buildEncryptedPassword but takes the new password already
     * encoded and does not log before rethrowing.
     */
    private EncryptedPassword encryptPassword(String currentArrayPassword, byte[] encodedPassword)
            throws SanModelException {
        final SAData currentSaData = getGraph().getSa().getSaData();
        final byte[] encodedCurrentPassword = currentArrayPassword.getBytes(ARRAY_PASSWORD_ENCODING);

        try {

            return EncryptedPasswordFactory.buildEncryptedPassword(currentSaData, encodedCurrentPassword, encodedPassword);
        } catch (GeneralSecurityException e) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unexpectedError, e);
        }
    }

    public PasswordStatus getAdminPasswordStatus() {
        return adminPasswordStatus.get();
    }

    /**
     * The null check allows shutdown even if the connection pool was never created.
     */
    private void shutdown() {

        if (conPool != null) {
            conPool.close();
        }

        deinitMBean();
    }

    public void setNew(boolean isNew) {
        this.isNewDevice = isNew;
    }

    /**
     * Runs every 600 seconds and starts a connectivity check unless enough paths are already
     * reachable. A simplex array needs at least one accessible path; any other array needs an
     * accessible path for both alias a and alias b. Example: a duplex array with only alias a
     * reachable is checked again.
     */
    private class ManagementAddressUpdater implements Runnable {

        @Override
        public void run() {
            try {
                final ObjectBundle bundle = getGraph();
                final List<ManagedPath> paths = getDiscoveredOutOfBandManagementPaths();
                if (!paths.isEmpty()) {
                    int accessibleCount = 0;
                    boolean aFound = false;
                    boolean bFound = false;
                    final boolean isSimplexMode = CommonFunctions.isSimplexConfiguration(bundle);

                    for (ManagedPath path : paths) {

                        if (path.isAccessible()) {
                            // simplex here
                            accessibleCount++;
                            // duplex here
                            if (path.getSlot().equals(ManagedPath.ControllerAlias.a)) {
                                aFound = true;
                            } else if (path.getSlot().equals(ManagedPath.ControllerAlias.b)) {
                                bFound = true;
                            }
                        }
                    }

                    // re-check connectivity unless enough paths are accessible
                    if (!((isSimplexMode && (accessibleCount >= 1))
                            || (aFound && bFound))) {
                        queueConnectivityCheck();
                    }
                } else {
                    queueConnectivityCheck();
                }
            } catch (Exception e) {
                // catching just in case..., we do not want to kill the recurring task on an unexpected exception.
                LOG.debug("Caught exception in mgmt address thread for device: {}", getId(), e);
            }
        }
    }

    /**
     * The same name always returns the same lock for the life of this device; entries are never
     * removed.
     */
    public ReadWriteLock getLockByName(String lockName) {
        final ReadWriteLock ret;
        synchronized (lockMap) {
            ret = lockMap.computeIfAbsent(lockName, k -> new ReentrantReadWriteLock());
        }
        return ret;
    }

    @Override
    public long getConnectionPoolCacheHits() {
        return conPool.getCacheHits();
    }

    @Override
    public int getConnectionPoolSize() {
        return 5;
    }

    @Override
    public long getConnectionsDiscardedByErrors() {
        return conPool.getDiscardsWithErrors();
    }

    @Override
    public long getReturnToPoolCount() {
        return conPool.getReturnedToPool();
    }

    @Override
    public void resetConnectionPoolCounters() {
        conPool.resetCounters();
    }

    @Override
    public long getLastContacted() {
        final long ret;
        // Reports -1 while the device has never been contacted; otherwise the time of the last
        // successful change-state poll.
        if (StorageSystemStatus.neverContacted.equals(this.getStatus())) {
            ret = -1;
        } else {
            ret = lastSeenTimestamp;
        }

        return ret;
    }

    @Override
    public int getOpenConnections() {
        return conPool.getOpenConnections();
    }

    @Override
    public int getActveConnections() {
        return conPool.getActiveConnections();
    }

    @Override
    public long getConnectionPoolRequests() {
        return conPool.getConnectionRequests();
    }

    @Override
    public long getFTConnectionRequests() {
        return conPool.getFTConnectionRequests();
    }

    @Override
    public long getTryAltCount() {
        return tryAlternateCounter.get();
    }

    @Override
    public long getConfigGeneration() {
        return latestChangeConfiguration.get();
    }

    @Override
    public void forceGraphUpdate() {
        // Starts a refresh without waiting; the token is never awaited, and errors are not passed
        // back to the caller.
        requestCacheRefresh(new RefreshRequestToken());
    }

    public void incrementTryAlternateCounter() {
        tryAlternateCounter.incrementAndGet();
    }

    /**
     * @param value The Product Capability to check.
     * @return True is the product capability is supported on this storage device, False otherwise.
     */
    public boolean isCapabilitySupported(ProductCapability value) {
        // Capabilities fetched from the array are held in prodCapsSet; before that fetch succeeds
        // this returns false for every value.
        return prodCapsSet.contains(value);
    }

    public StorageSystemCertificateStatus getCertificateStatus() {
        // On an embedded deployment certificates are not checked and the device is reported as
        // trusted.
        if (CommonFunctions.isEmbedded()) {
            return StorageSystemCertificateStatus.trusted;
        }

        final ControllerClientSecurityManager controllerClientSecurityManager = ControllerClientSecurityManager.getInstance();
        final ControllerClientCertificateManager controllerClientCertificateManager = controllerClientSecurityManager.getCertificateManager();
        boolean trusted = false;
        boolean untrusted = false;
        // Combines the certificate status of each URL: trusted on some and untrusted on others
        // gives partiallyTrusted; only trusted gives trusted; only untrusted gives untrusted. URLs
        // that are unknown or fail to parse are ignored, so a device where every URL is unknown or
        // invalid reports unknown.
        for (String url : this.getMetaData().getUrls()) {
            try {
                final InetAddress address = IpAddressUtilities.getInetAddress(url);
                final CertificateStatus ipCertificateStatus = controllerClientCertificateManager
                        .getCertificateStatus(address.getHostAddress());
                if (ipCertificateStatus == CertificateStatus.trusted) {
                    trusted = true;
                } else if (ipCertificateStatus != CertificateStatus.unknown) {
                    untrusted = true;
                }
            } catch (Exception e) {
                // We'll just ignore any invalid URLs
                continue;
            }
        }
        if (trusted) {
            if (untrusted) {
                return StorageSystemCertificateStatus.partiallyTrusted;
            }
            return StorageSystemCertificateStatus.trusted;
        }
        if (untrusted) {
            return StorageSystemCertificateStatus.untrusted;
        }
        return StorageSystemCertificateStatus.unknown;
    }

    private class StorageDeviceCredentialsProvider implements CredentialsProvider {

        @Override
        public Credentials getCredentials(final AuthScope authscope) {
            // getPassword is overridden so each authentication reads the password stored when it
            // happens, not the value captured when this Credentials object was built.
            return new UsernamePasswordCredentials(ADMIN_USERNAME, getPassword()) {

                @Override
                public String getPassword() {
                    return StorageDevice.this.getPassword();
                }

            };
        }

        @Override
        public void setCredentials(final AuthScope authscope, final Credentials credentials) {
            // The provider is read-only; with assertions disabled these calls do nothing.
            assert false;
        }

        @Override
        public void clear() {
            assert false;
        }
    }

    public void removeCookies() {
        // Skipped when the "webserver.embedded" property is true. Otherwise the management URLs
        // are resolved again, their host addresses are collected into a set to drop duplicates,
        // and all cookies for those addresses are deleted in one call.
        final boolean embedded = Boolean.parseBoolean(props.getProperty("webserver.embedded", "false"));
        if (!embedded) {
            final List<InetAddress> controllerAddresses = getAllManagementAddresses();
            final HashSet<String> controllerIps = new HashSet<>();

            final ControllerClientSecurityManager manager = ControllerClientSecurityManager.getInstance();
            for (InetAddress controllerAddress : controllerAddresses) {
                String address = controllerAddress.getHostAddress();
                controllerIps.add(address);
            }
            manager.deleteCookies(controllerIps);
        }
    }
}
