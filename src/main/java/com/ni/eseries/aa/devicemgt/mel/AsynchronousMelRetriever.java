package com.ni.eseries.aa.devicemgt.mel;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.CheckedFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCache;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCacheFactory;
import com.ni.eseries.aa.devicemgt.mel.util.MelExtentBuilder;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelExceptionMapper;

import devmgr.api.symbol.EventPriority;
import devmgr.api.symbol.MelEntry;
import devmgr.api.symbol.MelEntryList;
import devmgr.api.symbol.MelExtent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link MelRetriever} that asynchronously collects and
 * processes entries from MEL.  While the retriever is not finished, it (and
 * all of the related tasks) will remain executing on a max concurrency thread
 * pool.  Requests are also limited in the degree that they may either
 * individually or together execute concurrently.  The number of pending mel
 * requests per device is limited by acquiring permits from a per-device lock
 * held in a map keyed on device.
 *
 */
class AsynchronousMelRetriever implements MelRetriever {
    /**
     * The (static final) default exception mapper for the
     * {@link AsynchronousMelRetriever}.
     */
    private static final Function<Throwable, SanModelException>
        EXCEPTION_MAPPER = new SanModelExceptionMapper();

    /** The global limit to the number of outstanding MEL requests. */
    private static final int GLOBAL_MAX_PERMITS = 8192 * 5;

    /**
     * The global time, in seconds, to wait to acquire the global mel retriever lock.
     */
    private static final int GLOBAL_LOCK_ACQUIRE_TIMEOUT_SECONDS = 15;

    /** The limit to the number of outstanding mel requests for any device.*/
    private static final int DEVICE_MAX_PERMITS = 8192;

    /** Multiplier applied to the entry count when computing device permits. */
    private static final int DEVICE_PERMIT_MULTIPLIER = 4;

    /**
     * The (static) thread pool on which the retrievers will execute.  Each
     * {@link Retriever} instance is responsible for completing its own future
     * with the result or exception, since job completion is not the same as
     * future completion.
     */
    private static final ListeningExecutorService POOL;

    /**
     * Left non-final so the static block can lower it to 1 before POOL is built. Changing it after
     * class initialisation does not resize the pool.
     */
    private static int MAX_CONCURRENCY = 5;
    private static final Logger logger = LoggerFactory.getLogger(AsynchronousMelRetriever.class);
    /** The maximum number of requests to keep on the queue. */
    private static final int REQUEST_LIMIT = 5;

    /** The global mel retriever lock. Requests global permit before attempting to
     * acquire any device permits. */
    private static final Semaphore GLOBAL_LOCK = new Semaphore(GLOBAL_MAX_PERMITS, true);

    /**
     * A {@link Map}, from {@link StorageDevice}s to {@link Semaphore}s,
     * constituting a set of per-device limits on the number of concurrent mel
     * period requests allowed.
     */
    private static final Map<StorageDevice, Semaphore> DEVICE_LOCKS = new MapMaker().weakValues().makeMap();


    /**
     * A reference to the device for which the MEL events are requested.
     */
    private final StorageDevice device;

    static {
        // FIXME this should be a configurable setting.
        if (Boolean.getBoolean("webserver.embedded")) {
            MAX_CONCURRENCY = 1;
        }
        // Every retrieval step, result transform, callback and permit-release task in this class
        // shares these MAX_CONCURRENCY threads.
        POOL = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(MAX_CONCURRENCY,
            new ThreadFactoryBuilder()
                .setNameFormat("mel-retriever-%d")
                .build()));
    }

    /**
     * Constructor that creates a new instance of {@link AsynchronousMelRetriever} instance
     * and sets the device to perform the retrieval against.
     * @param device - The device to retrieve the MEL events for.
     */
    AsynchronousMelRetriever(final StorageDevice device) {
        this.device = device;
    }

    /* (non-Javadoc)
     * @see com.ni.eseries.aa.devicemgt.mel.MelRetriever#getMelEntries(devmgr.api.symbol.MelExtent)
     */
    @Override
    public CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(final MelExtent extent) {
        return getMelEntries(extent, Collections.<EventPriority> emptySet());
    }

    /* (non-Javadoc)
     * @see com.ni.eseries.aa.devicemgt.mel.MelRetriever#getMelEntries(devmgr.api.symbol.MelExtent, java.util.Set)
     */
    @Override
    public CheckedFuture<List<MelEntry>, SanModelException> getMelEntries(final MelExtent extent,
                                                                               final Set<EventPriority> exclusions) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering {}.{}", this.getClass().getCanonicalName(), "getMelEntries");
        }
        // The number of permits requested is proportional to the number of entries, capped at the
        // per-device maximum.
        final int entryCount = (int) (1L + extent.getEndingSeqNum() - extent.getStartingSeqNum());
        // A single request holds at most 8192 of the 40960 global permits. For example, 10 entries
        // take 10 global permits.
        final int globalPermits = Math.min(entryCount, DEVICE_MAX_PERMITS);
        // Four device permits per entry: 10 entries take 40. A request of 2048 or more entries
        // takes the whole device semaphore, so it runs alone against that device.
        final int devicePermits = Math.min(entryCount * DEVICE_PERMIT_MULTIPLIER, DEVICE_MAX_PERMITS);
        // Held in an AtomicBoolean because the release Runnable below captures it, and a captured
        // local must stay effectively final.
        AtomicBoolean globalPermitsAcquired = new AtomicBoolean(false);
        Boolean devicePermitsAcquired  = false;
        final Semaphore deviceLock = getDeviceLock(device);
        
        // Request a number of concurrent permits on the basis of the number of entries
        logger.debug("Requesting {} global permits; {} available, queue length is {}.", 
                globalPermits, GLOBAL_LOCK.availablePermits(), GLOBAL_LOCK.getQueueLength());
        try {
            // Fails at once, without waiting, once REQUEST_LIMIT callers are already queued.
            // Semaphore.getQueueLength is only an estimate, so the limit is approximate.
            if (GLOBAL_LOCK.getQueueLength() >= REQUEST_LIMIT) {
                logger.debug("Maximum global queue length exceeded.");
                return Futures.immediateFailedCheckedFuture(SanModelException.mkDevlibException(ExceptionTypes
                    .requestLimitExceeded, null, String.valueOf(REQUEST_LIMIT)));
            }
            // Times out after 15 seconds. The flag records whether the permits were actually
            // taken, so that releasePermits gives back exactly what was acquired.
            globalPermitsAcquired.set(GLOBAL_LOCK.tryAcquire(globalPermits,
                    GLOBAL_LOCK_ACQUIRE_TIMEOUT_SECONDS, TimeUnit.SECONDS));
            if (globalPermitsAcquired.get()) {
                logger.debug("Successfully acquired {} global permits.", globalPermits);
            } else {
                logger.warn("Timeout exceeded while trying to acquire {} global permits.", globalPermits);
            }

            // Request device specific permits.
            logger.debug("Requesting {} device permits; {} available, queue length is {}.", 
                    devicePermits, deviceLock.availablePermits(), deviceLock.getQueueLength());
            // No device permits are held yet, so only the global permits are released, and only if
            // they were acquired.
            if (deviceLock.getQueueLength() >= REQUEST_LIMIT) {
                logger.debug("Maximum device queue length exceeded.");
                releasePermits(deviceLock, globalPermits, devicePermits, globalPermitsAcquired, false);
                return Futures.immediateFailedCheckedFuture(SanModelException.mkDevlibException(ExceptionTypes
                    .requestLimitExceeded, null, String.valueOf(REQUEST_LIMIT)));
            }
            // Blocks with no timeout and can be interrupted. An InterruptedException reaches the
            // catch below while devicePermitsAcquired is still false.
            deviceLock.acquire(devicePermits);
            // Set only after acquire returns, so the catch block releases device permits only when
            // they are held.
            devicePermitsAcquired = true;
            logger.debug("Successfully acquired {} device permits.", devicePermits);
            // Determine which event ids are already cached and request only the
            // extents that are missing.  The retrieved entries are put back in
            // the cache once they are available.
            final MelCache cache = MelCacheFactory.getMelCache();
            logger.debug("Requesting cached events.");
            final Set<Long> availableIds = cache.getAvailableEventIds(device.getId());
            final SortedMap<Long, MelEntry> cachedEvents = cache.getEvents(device.getId(), extent, exclusions);
            logger.debug("Successfully retrieved cached events.");
            // Any 64-entry block with even one id missing from the cache is fetched again in full.
            final List<MelExtent> extents = getMelExtents(extent, availableIds);
            // No Retriever will run in this case, so its shutdown task cannot release the permits;
            // they must be released here. The result follows the SortedMap's sequence order.
            if (extents.isEmpty()) {
                // All events have already been cached.
                releasePermits(deviceLock, globalPermits, devicePermits, globalPermitsAcquired, true);
                return Futures.immediateCheckedFuture(new ArrayList<MelEntry>(cachedEvents.values()));
            } else {
                // The permits stay held until the Retriever finishes. This Runnable is its
                // shutdown task and runs on POOL.
                return new Retriever(device, extents, exclusions, cachedEvents.values(), new Runnable() {
                    @Override
                    public void run() {
                        releasePermits(deviceLock, globalPermits, devicePermits, globalPermitsAcquired, true);
                    }
                }).start();
            }

        } catch (final Exception e) {
            // Any failure before a Retriever starts ends here. Whatever was acquired is returned,
            // and the error is reported as errorSavingData.
            logger.warn("Failed to retrieve MEL entries.", e);
            releasePermits(deviceLock, globalPermits, devicePermits, globalPermitsAcquired, devicePermitsAcquired);
            return Futures.immediateFailedCheckedFuture(SanModelException.mkDevlibException(ExceptionTypes
                    .errorSavingData, null));
        }
    }

    /**
     * Retrieves the appropriate lock for the specified device, creating it if
     * it doesn't already exist.
     * @param device
     *            - The device that will hold the lock to ensure only limited
     *            querying of MEL events.
     * @return The lock for the device.
     */
    private synchronized static Semaphore getDeviceLock(final StorageDevice device) {
        // The method is synchronized so that concurrent callers for the same device get the same
        // semaphore. The map holds weak values: once no caller references a device's semaphore it
        // may be dropped, and the next call creates a new one with all 8192 permits.
        Semaphore deviceLock = DEVICE_LOCKS.get(device);
        if (deviceLock == null) {
            // The device lock has not been created yet so create it here.
            deviceLock = new Semaphore(DEVICE_MAX_PERMITS, true);
            // Add the device lock to the map under the constraints of this
            // class's synchronization.
            DEVICE_LOCKS.put(device, deviceLock);
        }
        return deviceLock;
    }

    /**
     * Releases the 'global' and the device specific permits.
     * @param deviceLock - The lock (semaphore) for the device.
     * @param globalPermits - The number of global permits acquired.
     * @param devicePermits - The number of device permits acquired.
     * @param releaseGlobalPermits - Whether the global permits were acquired
     * @param releaseDevicePermits - Whether the device permits were acquired.
     */
    private void releasePermits(final Semaphore deviceLock,
                                final int globalPermits,
                                final int devicePermits,
                                final AtomicBoolean releaseGlobalPermits,
                                final Boolean releaseDevicePermits) {
        // If, for some reason, acquisition of the permits didn't happen,
        // don't release them. 
        if (releaseGlobalPermits.get()) {
            // A Semaphore does not track owners. The counts released here must equal the counts
            // acquired, or the available permits drift above or below the maximum.
            logger.debug("Released {} global permits.", globalPermits);
            GLOBAL_LOCK.release(globalPermits);
        }
        if (releaseDevicePermits) {
            logger.debug("Released {} device permits.", devicePermits);
            deviceLock.release(devicePermits);
        }
   }

    /**
     * Gets the MEL extents that are not currently cached...
     * @param extent - The total MEL extent requested.
     * @param available - A set of available MEL entry ids.
     * @return A set of extents for which the MEL entries are not available.
     */
    private List<MelExtent> getMelExtents(final MelExtent extent, final Set<Long> available) {
        final List<MelExtent> extents = Lists.newArrayList();
        final long max = extent.getEndingSeqNum();
        // Walks the extent in 64-entry blocks from its start, trimming the last block to the end.
        // For 0–150 this gives 0–63, 64–127 and 128–150. An end below the start yields an empty
        // list.
        for (long i = extent.getStartingSeqNum(); i <= max; i += 64L) {
            boolean containsAll = true;
            final long end = Math.min(i + 64L - 1L, max);
            for (long j = i; j <= end; ++j) {
                if (!available.contains(j)) {
                    containsAll = false;
                    break;
                }
            }
            if (!containsAll) {
                final MelExtent ext = MelExtentBuilder.create(i, end);
                extents.add(ext);
            }
        }
        return extents;
    }

    /**
     * The task used by the outer {@link AsynchronousMelRetriever} class to
     * execute the transformations and asynchronous requests against individual
     * MEL extents.
     *
     */
    private static class Retriever {
        private final StorageDevice device;
        private final Iterator<MelExtent> melExtentIterator;
        private final Set<EventPriority> exclusions;
        /**
         * Keyed on sequence number, so a fetched entry replaces a cached one with the same number.
         * The values come out in HashMap order, not sequence order.
         */
        private final Map<Long, MelEntry> entryMap;
        private final SettableFuture<List<MelEntry>> future = SettableFuture.create();
        @Nullable
        private SanModelException exception;
        /**
         * Volatile because retrieve reads it from pool threads other than the one that ran finish.
         */
        private volatile boolean finished;
        private final Runnable shutdownTask;

        /**
         * Constructor for performing an asynchronous retrieve of MEL entries
         * contained in the specified <code>extents</code>.
         * @param device The <code>StorageDevice</code> to retrieve MEL entries from.
         * @param extents An <code>Iterable</code> of <code>MelExtent</code>s to request.
         * @param exclusions A <code>Set</code> of priorities to exclude from the final result.
         * @param additional Additional entries to include in the result.
         * @param shutdownTask A <code>Runnable</code> that will be scheduled to execute
         * after the <code>Retriever</code> completes it's work.  This will be scheduled on
         * the same <code>ExecutorService</code> that the <code>Retriever</code> executes on.
         */
        Retriever(final StorageDevice device,
                  final Iterable<MelExtent> extents,
                  final Set<EventPriority> exclusions,
                  final Collection<MelEntry> additional,
                  @Nullable final Runnable shutdownTask) {
            this.device = device;
            this.melExtentIterator = extents.iterator();
            this.exclusions = exclusions;
            // Used only to size the map, so an approximate count is enough.
            final int expectedEventCount = getEventCount(extents) + additional.size();
            this.entryMap = Maps.newHashMapWithExpectedSize(expectedEventCount);
            addEntries(additional);
            this.shutdownTask = shutdownTask;
        }

        /**
         * Adds the specified <code>MelEntry</code>s to the result set.
         * @param entries The entries to add.
         */
        private void addEntries(final Collection<MelEntry> entries) {
            for (final MelEntry entry : entries) {
                entryMap.put(entry.getSequenceNumber(), entry);
            }
        }

        /**
         * Translates and sets the specified <code>Throwable</code> by
         * applying the default exception mapper.
         * @param exception
         *            The <code>Throwable</code> to translate and set.
         */
        private void translateAndSetException(@Nullable final Throwable exception) {
            this.exception = EXCEPTION_MAPPER.apply(exception);
        }

        /**
         * Returns whether processing has finished.
         * @return <code>true</code> iff processing has finished.
         */
        public boolean isFinished() {
            return this.finished;
        }

        /**
         * Completes this <code>Retriever</code>'s <code>future</code> with the
         * result or exception as appropriate and marks the object as having
         * finished its processing.
         */
        private void finish() {
            // The shutdown task is submitted before the future completes. Permits are returned on
            // both success and failure, but not necessarily before callers see the result.
            POOL.submit(this.shutdownTask);
            finished = true;
            // Once an exception is recorded, it replaces any entries already collected.
            if (this.exception != null) {
                this.future.setException(this.exception);
            } else {
                this.future.set(getResult());
            }
        }

        /**
         * Returns the result of this retriever's processing.
         * @return The possibly empty (if the processing hasn't finished) but non-null
         * list of MEL entries retrieved.
         * @see #isFinished()
         */
        @Nonnull
        public List<MelEntry> getResult() {
            return Lists.newArrayList(this.entryMap.values());
        }

        /**
         * Calculates and returns the approximate number of events included in
         * the the specified <code>Iterable</code> of <code>MelExtent</code>s.
         * @param extents An <code>Iterable</code> of <code>MelExtent</code>s.
         * @return The approximate number of events requested.
         */
        private int getEventCount(final Iterable<MelExtent> extents) {
            int count = 0;
            for (final MelExtent extent : extents) {
                // Adds end minus start, so each full 64-entry block counts as 63.
                count += extent.getEndingSeqNum() - extent.getStartingSeqNum();
            }
            return count;
        }

        /**
         * Starts the <code>Retriever</code>'s processing.  The work begins
         * asynchronously, but this will return immediately.  The result or
         * exception will be set on the returned <code>CheckedFuture</code> when
         * the work completes.
         * @return The <code>CheckedFuture</code> that represents the
         * <code>Retrievers</code> work.
         */
        public CheckedFuture<List<MelEntry>, SanModelException> start() {
            // Submits only the first step; each later step is scheduled from the previous step's
            // success callback.
            POOL.submit(this::retrieve);
            return Futures.makeChecked(this.future, EXCEPTION_MAPPER);
        }

        /**
         * Retrieves the next MEL entries as indicated by the iterator of
         * <code>MelExtent</code>s, and recursively schedules itself on the pool
         * to execute until there are no more MEL entries to process.
         */
        private void retrieve() {
            // Exactly one extent is requested at a time. The next request is made only after the
            // previous one has succeeded, so each Retriever has at most one call outstanding.
            if (melExtentIterator.hasNext() && !isFinished()) {
                final ListenableFuture<MelEntryList> asyncResult;
                try {
                    final FTClient client = device.getConPool().getFTClient();
                    asyncResult = client.callAsyncWithAutoClose("getMelEntries", melExtentIterator.next());
                } catch (final Exception e) {
                    logger.warn("MEL collection failed.", e);
                    translateAndSetException(e);
                    finish();
                    return;
                }
                final ListenableFuture<List<MelEntry>> futureResult = Futures.transform(asyncResult,
                        (final MelEntryList input) -> Arrays.asList(input.getEvents()), POOL);
                // On success, filters out excluded priorities, stores the rest and moves on to the
                // next extent. On failure, stops the chain and completes the future with the
                // mapped exception.
                Futures.addCallback(futureResult, new FutureCallback<List<MelEntry>>() {
                    @Override
                    public void onSuccess(final List<MelEntry> result) {
                        for (final MelEntry entry : result) {
                            if (!exclusions.contains(entry.getPriority())) {
                                entryMap.put(entry.getSequenceNumber(), entry);
                            }
                        }
                        retrieve();
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        logger.warn("MEL collection failed.", t);
                        translateAndSetException(t);
                        finish();
                    }
                }, POOL);
                // This callback is independent of the one above: it writes each fetched batch to
                // the cache. Its onFailure only logs, because the first callback already finishes
                // the Retriever when the fetch fails.
                Futures.addCallback(futureResult, new FutureCallback<List<MelEntry>>() {
                    @Override
                    public void onSuccess(final List<MelEntry> result) {
                        final MelCache cache = MelCacheFactory.getMelCache();
                        if (logger.isDebugEnabled()) {
                            if (result != null && !result.isEmpty()) {
                                logger.debug("Adding MEL entries {} - {}.",
                                             result.get(0).getSequenceNumber(),
                                             result.get(result.size() - 1).getSequenceNumber());
                            }
                        }
                        // The unfiltered batch is cached, so later requests with different
                        // exclusions can reuse it.
                        cache.addEvents(device.getId(), result);
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        logger.error("Failed to add events to the cache on device {}.", device.getId(), t);
                    }
                }, POOL);
            } else {
                // Reached when all extents are processed or the Retriever has already finished.
                finish();
            }
        }
    }
}
