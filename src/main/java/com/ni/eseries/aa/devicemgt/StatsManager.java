/*
 * Schedules statistics collection for storage devices, tracks its progress, and serves the stored
 * and live results. init creates the single instance, which reads polling settings from server
 * properties. It then runs checkAndTriggerCollections every 5 seconds and an expiry sweep every 30
 * minutes on the shared database pool. Each tick compares each online device's last poll time with
 * the historical or live interval and starts at most one fetch per device, guarded by a per-device
 * in-poll flag kept in arrayIdToMetaData. The poll interval and history length live in shared
 * statistics metadata and are saved on each change; query methods read the latest and previous
 * stored records to build raw, live or analysed views, and the MBean getters expose counters and
 * timings.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.cluster.ApplicationState;
import com.ni.eseries.aa.devicemgt.cluster.ApplicationType;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.devicemgt.model.metadata.StatisticsMetaData;
import com.ni.eseries.aa.devicemgt.model.metadata.WebServicesMetaData;
import com.ni.eseries.aa.devicemgt.model.metadata.WebServicesMetaDataManager;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedControllerStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedDiskStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedStorageSystemStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalysedVolumeStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.analysed.AnalyzedInterfaceStatistics;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.DiskIOStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.InterfaceStats;
import com.ni.eseries.aa.devicemgt.model.statistics.model.VolumeIOStats;
import com.ni.eseries.aa.devicemgt.task.NioCallbackToTaskCallbackAdapter;
import com.ni.eseries.aa.devicemgt.task.TaskCallback;
import com.sleepycat.je.Transaction;

import devmgr.api.symbol.CumulativeStatisticsBundle;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a platform MBean in initMBean, so its StatsManagerMBean getters can be read
 * through JMX; the static instance field holds the one live instance between init and deinit.
 */
public class StatsManager implements StatsManagerMBean {
    private static final Logger LOG = LoggerFactory.getLogger(StatsManager.class);
    /**
     * Quiet time between polls, in seconds. Setters subtract it from a configured interval before
     * storing milliseconds, and getters add it back, so 60 seconds is stored as 55000 ms and
     * reported again as 60. It is also the reported minimum interval.
     */
    private static final int QUIET_PERIOD_DELAY_SEC = 5;
    /**
     * Minutes before the first expiry sweep; each later sweep starts EXPIRED_STATISTICS_DELAY
     * minutes after the previous one ends.
     */
    private static final int EXPIRED_STATISTICS_INITITAL_DELAY = 5;
    private static final int EXPIRED_STATISTICS_DELAY = 30;
    private final static WebServicesMetaData WEB_SERVICES_METADATA = WebServicesMetaDataManager.getWebServicesMetaData();
    /**
     * Shared statistics settings: the poll interval in milliseconds (negative means historical
     * polling is off), the days of history to keep, and the online device count. Changes are
     * queued for saving through the web services metadata.
     */
    private final static StatisticsMetaData STATISTICS_METADATA;
    /**
     * Per-array polling state keyed by device id. The map is its own lock, and every read or write
     * of an entry happens while holding it. Entries are created lazily on first lookup and pruned
     * on each tick for arrays that are no longer online.
     */
    private final Map<String, MetaData> arrayIdToMetaData = new HashMap<>();
    private static StatsManager instance;
    /**
     * Runs the scheduled collection and expiry tasks, and is also handed to each statistics
     * service as the executor for its fetch work.
     */
    private final ScheduledExecutorService dbPool = DatabaseExecutor.getPool();
    /**
     * Start and end times of the latest fetches are shared across all devices, so with several
     * polls in flight they may come from different devices; the getters report the difference.
     */
    private volatile long fetchHxStart;
    private volatile long fetchHxEnd;
    private volatile long fetchLiveStart;
    private Properties serverProps;
    /**
     * Live interval already reduced by the quiet period. It is not saved, so construction sets it
     * again from the property or the default.
     */
    private long livePollingIntervalInMS;
    /**
     * Pending task that turns live polling off; each setLivePolling call replaces it.
     */
    private ScheduledFuture endLivePollingFuture;
    private ScheduledFuture<?> collectionFuture;
    private ScheduledFuture<?> expiryFuture;
    /**
     * Count of devices with a fetch in flight. It is static, so every instance shares it and
     * deinit/init does not reset it. Each setInPoll(true) must be matched by exactly one
     * setInPoll(false) or the count drifts.
     */
    private static final AtomicInteger numberInActivePoll = new AtomicInteger();
    private volatile long fetchLiveEnd;
    private static final long LIVE_TIMER_DELAY = 60000; //time in ms to wait to terminate the live stats poll
    /**
     * Any polling interval at or below this value disables historical polling and is stored as -1
     * ms.
     */
    private static final int DEFAULT_POLLING_INTERVAL = -1;
    /**
     * Zero days disables history; the expiry sweep then keeps records for one hour.
     */
    private static final int DEFAULT_HX_SAVE_DAYS = 0;
    /**
     * Live interval in seconds when none is configured; it is stored as 5000 ms after the quiet
     * period is removed.
     */
    private static final int DEFAULT_LIVE_POLLING_INTERVAL = 10;
    /**
     * Lets setPollingInterval log the enabled message on the first call even if the value is
     * unchanged, and after that only on changes.
     */
    private boolean initialIntervalSet = false;

    static {
        // Static initializers run in declaration order, so WEB_SERVICES_METADATA is already set
        // when this reads it.
        STATISTICS_METADATA = WEB_SERVICES_METADATA.getStatisticsMetaData();
    }

    /**
     * Null is treated as -1. Values at or below -1 store -1 ms and disable historical polling.
     * Otherwise the quiet period is taken off and the rest is stored in milliseconds, never below
     * 0. For example, 60 stores 55000 ms, and 3 stores 0 ms, which still counts as enabled, so the
     * device is due on every tick once its previous poll finishes.
     */
    public void setPollingInterval(@Nullable Integer intervalInSeconds) {
        if (intervalInSeconds == null) {
            intervalInSeconds = DEFAULT_POLLING_INTERVAL;
        }
        long pollIntervalInMS;
        if (intervalInSeconds <= DEFAULT_POLLING_INTERVAL) {
            pollIntervalInMS = DEFAULT_POLLING_INTERVAL;
        } else {
            pollIntervalInMS = TimeUnit.SECONDS.toMillis(Math.max(0, intervalInSeconds - QUIET_PERIOD_DELAY_SEC));
        }
        // The old value is read before the write so the log line appears only on the first call or
        // on a real change.
        long oldInterval = STATISTICS_METADATA.getPollIntervalInMs();
        STATISTICS_METADATA.setPollIntervalInMs(pollIntervalInMS);
        if (isStatisticsPollingEnabled()) {
            if (!initialIntervalSet || oldInterval != pollIntervalInMS) {
                LOG.info("Statistics polling enabled with a {} second interval.", intervalInSeconds);
                initialIntervalSet = true;
            }
        } else {
            LOG.info("Statistics polling disabled.");
        }
        // Queues a metadata save on every call, including the recalculation that ends each
        // historical poll.
        WEB_SERVICES_METADATA.queueSave();
    }

    /**
     * Zero counts as enabled; only a negative value, such as the -1 sentinel, turns historical
     * polling off.
     */
    private boolean isStatisticsPollingEnabled() {
        return STATISTICS_METADATA.getPollIntervalInMs() >= 0;
    }

    /**
     * Null becomes 0 days. The value is stored as given, so a negative number is kept, and both
     * this class's history check and the expiry sweep treat it like 0.
     */
    public void setHxDaysToSave(@Nullable Integer hxDaysToSave) {
        if (hxDaysToSave == null) {
            hxDaysToSave = DEFAULT_HX_SAVE_DAYS;
        }
        STATISTICS_METADATA.setHxDaysToSave(hxDaysToSave);
        if (isStatisticsHistoryEnabled()) {
            LOG.info("Statistics save history set to {} day(s).", hxDaysToSave);
        } else {
            LOG.info("Statistics history disabled.");
        }
        WEB_SERVICES_METADATA.queueSave();
    }

    private boolean isStatisticsHistoryEnabled() {
        return STATISTICS_METADATA.getHxDaysToSave() >= 1;
    }

    /**
     * Returns the quiet period: any configured interval at or below it is stored as 0 ms, which
     * makes the device due on every 5-second tick.
     */
    @Nonnegative
    public int getMinimumPollingIntervalInSeconds() {
        return QUIET_PERIOD_DELAY_SEC;
    }

    //Sets a new live polling interval.
    public void setLivePollingInterval(@Nullable Integer intervalInSeconds) {
        // Null becomes 10 seconds. The conversion matches the historical interval: 10 stores 5000
        // ms, and anything at or below 5 stores 0. There is no disabled value here; live polls run
        // only while setLivePolling has switched them on.
        if (intervalInSeconds == null) {
            intervalInSeconds = DEFAULT_LIVE_POLLING_INTERVAL;
        }
        livePollingIntervalInMS = TimeUnit.SECONDS.toMillis(Math.max(0, intervalInSeconds - QUIET_PERIOD_DELAY_SEC));
        // Affects only logging; an interval of 0 or below still stores 0 ms.
        if (intervalInSeconds >= 1) {
            LOG.info("Live polling enabled with a {} second interval.", intervalInSeconds);
        }
    }

    /**
     * Source of online devices for each tick. It is assigned before the collection task is
     * scheduled, because that task starts with no initial delay and reads it.
     */
    private final DeviceManager mgr;

    /**
     * Properties are read only here. An unparseable value leaves its setting null, so the setter
     * applies its default; for historical polling that default disables it.
     */
    private StatsManager(DeviceManager mgr, Properties props) {
        this.serverProps = props;
        String intervalProperty = props.getProperty("stats.poll.interval");
        String hxIntervalProperty = props.getProperty("stats.poll.save.history");
        String liveIntervalProperty = props.getProperty("stats.poll.live.interval");

        Integer pollingInterval = null;
        Integer hxDaysToSave = null;
        Integer livePollInterval = null;

        // Computed up front but used only when the configured interval parses as non-negative, in
        // which case it replaces the configured number. A negative configured value stays and
        // keeps polling off, and a missing property leaves null, which also means off.
        int recalculatedInterval = StatsIntervalCalculator.calculateCollectionInterval(mgr, props);
        if (intervalProperty != null) {
            try {
                pollingInterval = Integer.parseInt(intervalProperty);
                if (pollingInterval >= 0) {
                    pollingInterval = recalculatedInterval;
                }
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.poll.interval: {}!", intervalProperty, e);
            }
        }

        if (hxIntervalProperty != null) {
            try {
                hxDaysToSave = Integer.parseInt(hxIntervalProperty);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.poll.save.history: {}!", hxIntervalProperty, e);
            }
        }

        if (liveIntervalProperty != null) {
            try {
                livePollInterval = Integer.parseInt(liveIntervalProperty);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.poll.live.interval: {}!", liveIntervalProperty, e);
            }
        }
        // The setters run before the tasks are scheduled, so the first tick already sees the
        // configured intervals.
        setLivePollingInterval(livePollInterval);
        setPollingInterval(pollingInterval);
        setHxDaysToSave(hxDaysToSave);


        this.mgr = mgr;
        // With a fixed delay, a slow tick postpones the next one instead of overlapping it.
        this.collectionFuture = this.dbPool.scheduleWithFixedDelay(this::checkAndTriggerCollections, 0, 5, TimeUnit.SECONDS);
        // removeExpiredStatistics is an instance field initializer, which Java runs before this
        // constructor body, so it is already non-null here.
        this.expiryFuture = this.dbPool.scheduleWithFixedDelay(removeExpiredStatistics, EXPIRED_STATISTICS_INITITAL_DELAY,
                EXPIRED_STATISTICS_DELAY, TimeUnit.MINUTES);
        // Registration happens after the tasks are scheduled; a failure here is only logged and
        // does not stop construction.
        initMBean();
    }

    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.ni.eseries:type=StatsManager");
            // Any registration already under this name, such as one from an earlier instance that
            // deinit dropped, is removed first so that registerMBean does not hit a duplicate.
            // Errors here are ignored, including the case where nothing is registered.
            try {
                server.unregisterMBean(name);
            } catch (Throwable t) {
                // ignored
            }
            server.registerMBean(this, name);
        } catch (Throwable ex) {
            LOG.info("Unable register StatsManager MBean", ex);
        }
    }

    /**
     * Throws until init has run, and again after deinit.
     */
    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call init first");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls keep the existing one and ignore the
     * new manager and properties.
     */
    public static void init(DeviceManager mgr, Properties props) {
        synchronized (StatsManager.class) {
            if (instance == null) {
                LOG.info("StatsManager initialization");
                instance = new StatsManager(mgr, props);
            }
        }
    }

    /**
     * cancel(false) lets a task that is already running finish but stops future runs. The instance
     * is then dropped so init can build a new one.
     */
    public static void deinit() {
        synchronized (StatsManager.class) {
            if (instance != null) {
                instance.collectionFuture.cancel(false);
                instance.expiryFuture.cancel(false);
                instance = null;
            }
        }
    }

    /**
     * The lookup creates the entry if it is absent, so the three lookups below also register every
     * online device before the pruning at the end of the tick. A new device reads as not polling.
     */
    private boolean isDeviceInPolling(StorageDevice d) {
        boolean ret = false;
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                arrayIdToMetaData.put(d.getId(), new MetaData());
            } else {
                ret = data.inPoll;
            }
        }
        return ret;
    }

    /**
     * Returns 0 for a device not seen before, so its difference from the current time is large and
     * the device is polled on the first tick.
     */
    private long getLastPolledTime(StorageDevice d) {
        long ret = 0;
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                arrayIdToMetaData.put(d.getId(), new MetaData());
            } else {
                ret = data.lastPollTime;
            }
        }
        return ret;
    }

    /**
     * Uses the same lazy creation as getLastPolledTime; a new device's live time is 0, so a live
     * poll is due at once.
     */
    private long getLastLivePolledTime(StorageDevice d) {
        long ret = 0;
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                arrayIdToMetaData.put(d.getId(), new MetaData());
            } else {
                ret = data.lastLivePollTime;
            }

        }
        return ret;
    }


    @VisibleForTesting
    void checkAndTriggerCollections() {
        // Does nothing when the running thread has been interrupted.
        if (!Thread.currentThread().isInterrupted()) {
            ApplicationState
                    applicationState = ClusterManagerFactory.getClusterManager().getApplicationState(ApplicationType.ioStatistics);
            // Only the controller whose ioStatistics application is active starts historical
            // polls; any controller may start live polls.
            boolean thisControllerDoesCollections = applicationState == ApplicationState.active;
            // Uses the live interval while live polling is on, so the loop still runs for live
            // polls even when historical polling is disabled with -1.
            if (getCurrentPollIntervalInMilliseconds() > -1) {
                try {
                    long current = System.currentTimeMillis();
                    Collection<StorageDevice> devices = mgr.getOnlineDevices();
                    // Ids seen this tick; any other id is pruned from arrayIdToMetaData after the
                    // loop.
                    Set<String> onlineIds = Sets.newHashSetWithExpectedSize(devices.size());
                    long startCollectionTime = System.currentTimeMillis();
                    STATISTICS_METADATA.setOnlineDevices(devices.size());
                    for (StorageDevice d : devices) {
                        onlineIds.add(d.getId());
                        // Checked before starting either kind of poll, so a device never has a
                        // historical and a live fetch in flight at the same time.
                        boolean inPoll = isDeviceInPolling(d);
                        // Example: with 55000 ms stored, a last poll at 100000 and now at 160000
                        // gives a diff of 60000, which is over the interval, so the device is
                        // starved.
                        long diff = current - getLastPolledTime(d);
                        long liveDiff = current - getLastLivePolledTime(d);

                        // A negative difference also counts as starved.
                        boolean starvedStats = isStatisticsPollingEnabled()
                                && (diff < 0 || diff > STATISTICS_METADATA.getPollIntervalInMs());
                        // The live check does not need history to be enabled. With the default
                        // 5000 ms live interval, 6000 ms since the last live poll makes the device
                        // starved.
                        boolean starvedLiveStats = liveDiff < 0 || liveDiff > livePollingIntervalInMS;
                        // The branches exclude each other: a device that gets a historical poll
                        // this tick gets no live poll. An active controller also reaches the live
                        // branch when the historical poll is not due.
                        if (thisControllerDoesCollections && !inPoll && starvedStats) {
                            startPoll(d, startCollectionTime);
                        } else {
                            if (!inPoll && isLivePolling() && starvedLiveStats) {
                                startLivePoll(d, startCollectionTime);
                            }
                        }
                    }

                    // Remove the array IDs that are no longer online
                    synchronized (arrayIdToMetaData) {
                        // Runs after the loop so the entries the lookups created for online
                        // devices survive. An array that goes offline mid-poll loses its entry,
                        // which its completion handler then recreates until the next prune.
                        arrayIdToMetaData.keySet().removeIf(id -> !onlineIds.contains(id));
                    }
                } catch (Throwable e) {
                    // Catching everything keeps the scheduled task alive, because a task scheduled
                    // with a fixed delay stops running once it throws.
                    LOG.warn("Received an error collecting stats from online arrays!", e);
                }
            }
        }
    }

    /**
     * Reads the volatile flag that setLivePolling sets and its end timer clears.
     */
    private boolean isLivePolling() {
        return livePolling;
    }

    /**
     * Starts an asynchronous historical fetch and returns at once. A device without a statistics
     * service is skipped and stays due, so the next tick tries again.
     */
    private void startPoll(StorageDevice d, long startCollectionTime) {
        SymbolStatisticsService service = d.getStatisticsService();

        if (service != null) {
            LOG.debug("Starting historical stats poll for device {}", d.getId());
            // Marked before the fetch starts, so later ticks skip this device until the completion
            // handler clears the flag.
            setInPoll(d, true);
            fetchHxStart = System.currentTimeMillis();
            CompletableFuture<Void> promise = new CompletableFuture<>();
            // Passes the days of history, the pool and the current live polling flag; the promise
            // completes when the fetch ends, whether normally or with an error.
            service.fetchAllStats(STATISTICS_METADATA.getHxDaysToSave(), dbPool, isLivePolling(), promise);
            // Success and failure take the same steps, except that failure also logs a warning.
            promise.whenComplete((result, exception) -> {

                LOG.debug("Completed historical stats poll for device {}", d.getId());
                if (exception != null) {
                    // The last poll time is set before the in-poll flag is cleared, so a tick that
                    // sees the device free also sees the fresh time and does not poll it again at
                    // once.
                    setLastPoll(d);
                    setInPoll(d, false);

                    LOG.warn("Historical statistics collection failed for storage device {}!", d.getId(), exception);
                    fetchHxEnd = System.currentTimeMillis();
                    // Elapsed time is measured from the start of the tick, not from this device's
                    // start. Example: with a 60-second interval, a fetch ending 70000 ms after the
                    // tick began adds one to StatisticsNotKeepingUp.
                    if (fetchHxEnd - startCollectionTime > TimeUnit.SECONDS.toMillis(getPollingInterval())) {
                        WEB_SERVICES_METADATA.increment(WebServicesMetaData.TrackedMetaData.StatisticsNotKeepingUp);
                    }
                } else {
                    setLastPoll(d);
                    setInPoll(d, false);

                    fetchHxEnd = System.currentTimeMillis();
                    if (fetchHxEnd - startCollectionTime > TimeUnit.SECONDS.toMillis(getPollingInterval())) {
                        WEB_SERVICES_METADATA.increment(WebServicesMetaData.TrackedMetaData.StatisticsNotKeepingUp);
                    }
                }
                // After every historical poll the interval is recomputed from the device manager
                // and properties and stored, replacing whatever setPollingInterval last received.
                int recalculatedInterval = StatsIntervalCalculator.calculateCollectionInterval(mgr, serverProps);
                setPollingInterval(recalculatedInterval);

            });
        }
    }

    /**
     * Follows the same bookkeeping as startPoll for the live path, but the result arrives through
     * a TaskCallback adapted to the service's callback type, and elapsed time is compared with the
     * live interval.
     */
    private void startLivePoll(StorageDevice d, long startCollectionTime) {
        SymbolStatisticsService service = d.getStatisticsService();

        if (service != null) {
            setInPoll(d, true);
            TaskCallback task = new TaskCallback() {
                @Override
                public void onSuccess() {
                    setLastLivePoll(d);
                    setInPoll(d, false);

                    fetchLiveEnd = System.currentTimeMillis();
                    // Example: with the default 10-second live interval, finishing more than 10000
                    // ms after the tick began counts as not keeping up.
                    if (fetchLiveEnd - startCollectionTime > TimeUnit.SECONDS.toMillis(getLivePollingInterval())) {
                        WEB_SERVICES_METADATA.increment(WebServicesMetaData.TrackedMetaData.StatisticsNotKeepingUp);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    setLastLivePoll(d);
                    setInPoll(d, false);
                    LOG.warn("Live statistics collection failed for storage device {}!", d.getId(), t);
                    fetchLiveEnd = System.currentTimeMillis();
                    if (fetchLiveEnd - startCollectionTime > TimeUnit.SECONDS.toMillis(getLivePollingInterval())) {
                        WEB_SERVICES_METADATA.increment(WebServicesMetaData.TrackedMetaData.StatisticsNotKeepingUp);
                    }
                }

            };
            // Only the start of the most recent live fetch is kept, whichever device it was for.
            fetchLiveStart = System.currentTimeMillis();

            service.fetchLiveStats(dbPool, new NioCallbackToTaskCallbackAdapter<>(task));
        }
    }

    /**
     * Creates the entry if it is missing. The counter changes on every call, whatever the old flag
     * value was, so callers pair one true with one false per fetch.
     */
    void setInPoll(StorageDevice device, boolean isPolling) {
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(device.getId());
            if (data == null) {
                MetaData arrayMetaData = new MetaData();
                arrayMetaData.inPoll = isPolling;
                arrayIdToMetaData.put(device.getId(), arrayMetaData);
            } else {
                data.inPoll = isPolling;
            }
        }
        if (isPolling) {
            numberInActivePoll.getAndIncrement();
        } else {
            numberInActivePoll.getAndDecrement();
        }

    }

    /**
     * Stores the current wall-clock time, and recreates the entry if the array was pruned while
     * its poll ran.
     */
    private void setLastPoll(StorageDevice d) {
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                MetaData
                        arrayMetaData =
                        new MetaData();
                arrayMetaData.lastPollTime = System.currentTimeMillis();
                arrayIdToMetaData.put(d.getId(), arrayMetaData);
            } else {
                arrayIdToMetaData.get(d.getId()).lastPollTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * Same as setLastPoll, but for the live poll time.
     */
    private void setLastLivePoll(StorageDevice d) {
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                MetaData
                        arrayMetaData =
                        new MetaData();
                arrayMetaData.lastLivePollTime = System.currentTimeMillis();
                arrayIdToMetaData.put(d.getId(), arrayMetaData);
            } else {
                arrayIdToMetaData.get(d.getId()).lastLivePollTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Collection threads read this without locking; setLivePolling and its end timer write it.
     */
    private volatile boolean livePolling;

    /**
     * Each call switches live polling on and moves its end to 60 seconds after this call: a
     * pending end timer is cancelled and a new one is scheduled on the device manager's thread
     * pool. The method is synchronized, so two callers cannot both schedule timers and lose track
     * of one.
     */
    public synchronized void setLivePolling() {
        if (endLivePollingFuture != null && !endLivePollingFuture.isDone()) {
            endLivePollingFuture.cancel(false);
        }
        //Schedule the live polling to end after a minute
        endLivePollingFuture =
                DeviceManagerFactory.getInstance().getDeviceManager().getThreadPool().schedule(() -> {
                    LOG.debug("Future executing: ending the live polling");
                    livePolling = false;
                }, LIVE_TIMER_DELAY, TimeUnit.MILLISECONDS);

        // Set after scheduling; the timer fires 60 seconds later, so it cannot clear the flag
        // before this write.
        livePolling = true;
    }


    /**
     * Reverses the quiet-period subtraction: 5000 ms gives 5 + 5 = 10 seconds. A stored 0 reads
     * back as 5, even if a smaller value was configured.
     */
    long getLivePollingInterval() {
        return TimeUnit.MILLISECONDS.toSeconds(livePollingIntervalInMS) + QUIET_PERIOD_DELAY_SEC;
    }

    /**
     * Deletes stored statistics records older than the retention window, for every known device,
     * whether online or not. The window is the configured history in days, or one hour when that
     * is 0 or negative. Example: 2 days gives 172800000 ms, so a record observed at time t is
     * deleted once t + 172800000 is before the sweep's start time.
     */
    @VisibleForTesting
    final Runnable removeExpiredStatistics = () -> {
        long currentTime = System.currentTimeMillis();
        LOG.debug("Removing expired statistics with current Time {} and expiration {} days", currentTime, STATISTICS_METADATA.getHxDaysToSave());
        long expirationTime;
        if (STATISTICS_METADATA.getHxDaysToSave() <= 0) {
            expirationTime = TimeUnit.HOURS.toMillis(1);
        } else {
            expirationTime = TimeUnit.DAYS.toMillis(STATISTICS_METADATA.getHxDaysToSave());
        }

        // try-with-resources closes the data manager at the end of the sweep. Each device gets its
        // own transaction, committed after that device's keys are processed.
        try (DataManagerV2<StatisticsKey, StatisticsRecord>
                     dataManager =
                     DataManagerV2Factory.getInstance(StatisticsKey.class, StatisticsRecord.class).withUseRedirectionStub().build()) {
            long totalDeleteCount = 0;
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            for (StorageDevice storageDevice :deviceManager.getDevices()) {
                String arrayId = storageDevice.getId();
                Transaction transaction = dataManager.withTransaction("Expire old statistics records: " + arrayId);
                // The abort in finally also runs when streaming throws before the commit is
                // reached.
                try {
                    SecondaryLookup<String> lookup = new SecondaryLookup<>(String.class, "arrayId", arrayId);
                    // Deletion happens inside peek and is driven by count(). The filter in front
                    // keeps count() from taking a size without visiting elements, so every
                    // matching key passes through peek and is counted.
                    long deleteCount = dataManager.streamKeys(lookup, null, null, false, stream -> {
                        return stream.filter(key -> key.getObservedTime() + expirationTime < currentTime)
                                .peek(key -> {
                                    LOG.debug("Deleting Expired Statistics record {}", key);
                                    dataManager.deleteRecord(key);
                                }).count();
                    });
                    totalDeleteCount += deleteCount;
                    transaction.commit();
                } finally {
                    transaction.abort();
                }
            }
            LOG.debug("Deleting {} expired statistics records",totalDeleteCount);
        } catch (Throwable e) {
            LOG.warn("Received an error removing expired statistics!", e);
        }
    };

    /**
     * Per-array polling state. Times are epoch milliseconds, with 0 meaning never polled, and the
     * fields are read and written only under the arrayIdToMetaData lock.
     */
    private static class MetaData {
        long lastPollTime;
        long lastLivePollTime;
        boolean inPoll;
    }


    /**
     * Converts the latest stored volume record into model objects. Returns an empty list when
     * nothing is stored or the conversion yields null; otherwise it returns a new list of the
     * converted values.
     */
    @Nonnull
    public List<VolumeIOStats> getRawVolumeStats(StorageDevice device) throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();

        HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.volume);
        if (dbStats == null) {
            return Collections.emptyList();
        }

        Map<String, VolumeIOStats> volumeIOStatsMap = StatsUtil.convertRawVolumeStatsToModel(device, dbStats);
        if (volumeIOStatsMap == null) {
            return Collections.emptyList();
        } else {
            return new ArrayList<>(volumeIOStatsMap.values());
        }
    }

    /**
     * Same pattern as getRawVolumeStats, applied to the latest stored disk record.
     */
    @Nonnull
    public List<DiskIOStats> getRawDriveStats(@Nonnull StorageDevice device) throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.disk);
        if (dbStats == null) {
            return Collections.emptyList();
        }

        Map<String, DiskIOStats> diskIOStatsMap = StatsUtil.convertRawDiskStatsToModel(device, dbStats);

        if (diskIOStatsMap != null) {
            return new ArrayList<>(diskIOStatsMap.values());
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Same pattern as getRawVolumeStats, applied to the latest stored controller record.
     */
    @Nonnull
    public List<ControllerStats> getRawControllerStats(StorageDevice device) throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();

        HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.controller);
        if (dbStats == null) {
            return Collections.emptyList();
        }
        Map<String, ControllerStats> controllerStatsMap = StatsUtil.convertRawControllerStatsToModel(device, dbStats);
        if (controllerStatsMap != null) {
            return new ArrayList<>(controllerStatsMap.values());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Same pattern as getRawVolumeStats, applied to the latest stored interface record.
     */
    @Nonnull
    public List<InterfaceStats> getRawInterfaceStats(StorageDevice device) throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.iface);
        if (dbStats == null) {
            return Collections.emptyList();
        }
        Map<String, InterfaceStats> interfaceStatsMap = StatsUtil.convertRawInterfaceStatsToModel(device, dbStats);
        if (interfaceStatsMap != null) {
            return new ArrayList<>(interfaceStatsMap.values());
        } else {
            return Collections.emptyList();
        }

    }

    /**
     * Prefers the service's live snapshot for this array. When that is null or empty, it falls
     * back to the raw counters of the last stored volume record, and returns null when neither
     * exists, unlike the raw getters above.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveVolumeStats(StorageDevice device)
            throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        Map<String, CumulativeStatisticsBundle> rawVolumeStats = service.getLiveVolumeStats(device.getId());
        if (rawVolumeStats == null || rawVolumeStats.isEmpty()) {
            HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.volume);
            if (dbStats == null) {
                return null;
            }
            rawVolumeStats = dbStats.getRawStats();
        }

        return rawVolumeStats;
    }

    /**
     * Same live-then-stored fallback as getLiveVolumeStats, for drives; may return null.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveDriveStats(StorageDevice device)
            throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        Map<String, CumulativeStatisticsBundle> rawDriveStats = service.getLiveDiskStats(device.getId());
        if (rawDriveStats == null || rawDriveStats.isEmpty()) {
            HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.disk);
            if (dbStats == null) {
                return null;
            }
            rawDriveStats = dbStats.getRawStats();
        }

        return rawDriveStats;
    }

    /**
     * Same live-then-stored fallback as getLiveVolumeStats, for controllers; may return null.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveControllerStats(StorageDevice device)
            throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        Map<String, CumulativeStatisticsBundle> rawControllerStats = service.getLiveControllerStats(device.getId());
        if (rawControllerStats == null || rawControllerStats.isEmpty()) {
            HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.controller);
            if (dbStats == null) {
                return null;
            }
            rawControllerStats = dbStats.getRawStats();
        }

        return rawControllerStats;
    }

    /**
     * Same live-then-stored fallback as getLiveVolumeStats, for interfaces; may return null.
     */
    public Map<String, CumulativeStatisticsBundle> getLiveInterfaceStats(StorageDevice device)
            throws DataManagerException {
        SymbolStatisticsService service = device.getStatisticsService();
        Map<String, CumulativeStatisticsBundle> rawInterfaceStats = service.getLiveInterfaceStats(device.getId());
        if (rawInterfaceStats == null || rawInterfaceStats.isEmpty()) {
            HxStatsRecord dbStats = service.getLastHxStats(HxStatsRecord.StatsType.iface);
            if (dbStats == null) {
                return null;
            }
            rawInterfaceStats = dbStats.getRawStats();
        }

        return rawInterfaceStats;
    }

    //Generic helper method to return the requested type of analysed stats.
    @Nonnull
    private <T extends AnalysedStatistics> Collection<T> getAnalysedStats(StorageDevice device,
                                                                          HxStatsRecord.StatsType type,
                                                                          StatsUtil.StatisticsConversion<T, Map<String, CumulativeStatisticsBundle>> function)
            throws DataManagerException {
        // Analysed values need two samples, the latest record and the one before it, which the
        // conversion receives together; with fewer than two, the empty default is returned.
        Collection<T> ret = Collections.emptyList();
        SymbolStatisticsService service = device.getStatisticsService();
        HxStatsRecord currentStats = service.getLastHxStats(type);
        if (currentStats != null) {
            StatisticsKey currentStatsId = currentStats.getKey();
            HxStatsRecord prevStats = service.getPreviousHxStats(currentStatsId);
            if (prevStats != null) {
                Map<String, T> result = function.apply(device,
                        currentStats.getRawStats(),
                        prevStats.getRawStats());
                // Every result is tagged with the controller that the latest record came from.
                String sourceController = currentStats.getSourceController();
                for (AnalysedStatistics stats : result.values()) {
                    stats.setSourceController(sourceController);
                }
                // Returns the map's values view, not a copy.
                ret = result.values();
            }
        }
        return ret;
    }

    /**
     * This and the next two getters pass their record type and StatsUtil conversion to
     * getAnalysedStats, so each needs two stored records of its type.
     */
    @Nonnull
    public Collection<AnalysedDiskStatistics> getAnalysedDiskStats(StorageDevice device) throws DataManagerException {
        return getAnalysedStats(device, HxStatsRecord.StatsType.disk, StatsUtil::convertRawDiskStatsToAnalyzed);
    }

    @Nonnull
    public Collection<AnalysedVolumeStatistics> getAnalysedVolumeStats(StorageDevice device)
            throws DataManagerException {
        return getAnalysedStats(device, HxStatsRecord.StatsType.volume, StatsUtil::convertRawVolumeStatsToAnalyzed);
    }

    @Nonnull
    public Collection<AnalyzedInterfaceStatistics> getAnalysedInterfaceStats(StorageDevice device)
            throws DataManagerException {
        return getAnalysedStats(device, HxStatsRecord.StatsType.iface, StatsUtil::convertRawInterfaceStatsToAnalyzed);
    }

    /**
     * Needs four records: the latest and previous controller records, plus the latest and previous
     * volume records, from which controller totals are also derived. If any of them is missing, an
     * empty collection is returned. Unlike the other analysed getters, it declares no
     * DataManagerException.
     */
    @Nonnull
    public Collection<AnalysedControllerStatistics> getAnalyzedControllerStats(StorageDevice device) {
        Collection<AnalysedControllerStatistics> ret = Collections.emptyList();
        SymbolStatisticsService service = device.getStatisticsService();
        HxStatsRecord currentControllerStats = service.getLastHxStats(HxStatsRecord.StatsType.controller);
        if (currentControllerStats != null) {
            StatisticsKey currentControllerStatsId = currentControllerStats.getKey();
            HxStatsRecord currentVolumeStats = service.getLastHxStats(HxStatsRecord.StatsType.volume);
            if (currentVolumeStats != null) {
                HxStatsRecord previousVolumeStats = service.getPreviousHxStats(currentVolumeStats.getKey());
                HxStatsRecord previousControllerStats = service.getPreviousHxStats(currentControllerStatsId);
                if (previousVolumeStats != null && previousControllerStats != null) {
                    Map<String, AnalysedControllerStatistics> result = StatsUtil.convertRawControllerStatsToAnalyzed(
                            device,
                            currentControllerStats,
                            previousControllerStats,
                            StatsUtil.getControllerStatsFromVolumes(currentVolumeStats.getRawStats(), null),
                            StatsUtil.getControllerStatsFromVolumes(previousVolumeStats.getRawStats(), null));
                    String sourceController = currentControllerStats.getSourceController();
                    for (AnalysedControllerStatistics stats : result.values()) {
                        stats.setSourceController(sourceController);
                    }

                    ret = result.values();
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same four records as getAnalyzedControllerStats, but throws a user-visible
     * insufficientStatisticsData error instead of returning empty when any of them is missing.
     */
    @Nonnull
    public AnalysedStorageSystemStatistics getAnalyzedSystemStats(StorageDevice device) {
        SymbolStatisticsService service = device.getStatisticsService();
        HxStatsRecord currentControllerStats = service.getLastHxStats(HxStatsRecord.StatsType.controller);
        if (currentControllerStats != null) {
            StatisticsKey currentControllerStatsId = currentControllerStats.getKey();
            HxStatsRecord currentVolumeStats = service.getLastHxStats(HxStatsRecord.StatsType.volume);
            if (currentVolumeStats != null) {
                HxStatsRecord previousVolumeStats = service.getPreviousHxStats(currentVolumeStats.getKey());
                HxStatsRecord previousControllerStats = service.getPreviousHxStats(currentControllerStatsId);
                if (previousVolumeStats != null && previousControllerStats != null) {

                    return new AnalysedStorageSystemStatistics(device,
                            currentControllerStats,
                            previousControllerStats,
                            currentVolumeStats,
                            previousVolumeStats);

                }
            }
        }
        throw new UserVisibleException(ExceptionTypes.insufficientStatisticsData,
                "Cannot retrieve statistics; insufficient data points available to analyze.", null);
    }



    @Override
    public int getNumberInActivePoll() {
        return numberInActivePoll.get();
    }

    /**
     * Most recent historical poll time across tracked arrays, read under the map lock. Returns
     * Date(0) when no array is tracked; an array that is tracked but never polled contributes 0.
     */
    @Override
    public Date getLastPolledTime() {
        synchronized (arrayIdToMetaData) {
            OptionalLong result = arrayIdToMetaData.values().stream().mapToLong(data -> data.lastPollTime).max();
            if (result.isPresent()) {
                return new Date(result.getAsLong());
            }
        }
        return new Date(0);
    }


    /**
     * Runs one tick right away on the database pool, in addition to the fixed schedule.
     */
    @Override
    public void triggerCollection() {
        dbPool.submit(this::checkAndTriggerCollections);
    }

    /**
     * Hands the submitted Future to the caller so it can wait for the tick to finish.
     */
    @VisibleForTesting
    void triggerCollection(Consumer<Future<?>> callback) {
        callback.accept(dbPool.submit(this::checkAndTriggerCollections));
    }

    /**
     * True while the effective interval is non-negative, so live polling makes this true even when
     * historical polling is off.
     */
    @Override
    public boolean isRunning() {
        return getCurrentPollIntervalInMilliseconds() >= 0;
    }

    /**
     * Converts stored milliseconds back to configured seconds: 55000 gives 55 + 5 = 60. A disabled
     * -1 ms truncates to 0 seconds and reads as 5.
     */
    @Override
    public long getPollingInterval() {
        return TimeUnit.MILLISECONDS.toSeconds(STATISTICS_METADATA.getPollIntervalInMs()) + QUIET_PERIOD_DELAY_SEC;
    }

    /**
     * This is the interval the collection tick checks before doing any work.
     */
    public long getCurrentPollIntervalInMilliseconds() {
        if (livePolling) {
            return livePollingIntervalInMS;
        }
        return STATISTICS_METADATA.getPollIntervalInMs();
    }


    @Override
    public int getHxDaysToSave() {
        return STATISTICS_METADATA.getHxDaysToSave();
    }

    /**
     * Duration of the most recent historical fetch; 0 when the latest start is not before the
     * latest end, as happens while a newer fetch is still running.
     */
    @Override
    public long getLastHistoricalFetchTime() {
        return fetchHxEnd > fetchHxStart ? (fetchHxEnd - fetchHxStart) : 0;
    }

    @Override
    public long getLastLiveFetchTime() {
        return fetchLiveEnd > fetchLiveStart ? (fetchLiveEnd - fetchLiveStart) : 0;
    }

    /**
     * Count of fetches, historical and live, that ended more than one interval after their tick
     * began.
     */
    @Override
    public long getStatisticsNotKeepingUp() {
        return WEB_SERVICES_METADATA
                .getMetaDataCounters()
                .get(WebServicesMetaData.TrackedMetaData.StatisticsNotKeepingUp);
    }
}
