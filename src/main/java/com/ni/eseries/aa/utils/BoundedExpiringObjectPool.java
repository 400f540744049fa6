package com.ni.eseries.aa.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This is a mechanism for pooling a limited number of a given type.  It is typically used when it is undesirable to always keep
 * an unused instance in heap and/or recreating one on demand is expensive (e.g. {@link java.util.zip.Deflater}).</p>
 * <p>This pool is modeled to allow a "finite" number of instances to be cached.  Only a limited number of instances will be lingering at any given time.
 * Allocation for any instance beyond the configured limit will be "dropped on the floor" and allowed to be garbage
 * collected.</p>
 * @param <T> The type to be pooled.
 */
public class BoundedExpiringObjectPool<T> implements ObjectPool<T> {
    public static final Logger LOG = LoggerFactory.getLogger(BoundedExpiringObjectPool.class);
    /**
     * Keys of the pooled instances form a LIFO stack. This counter is the key of the top slot: get
     * takes it and decrements, and poolInstance increments and stores there.
     */
    private final AtomicInteger indexCounter;
    private final LoadingCache<Integer, T> cache;
    private final Semaphore semaphore;
    private final Class<T> cls;
    private final int count;

    /**
     * This is an optional operation to perform actions on instances that are being garbage after being retired beyond their ttl or being
     * discarded if the pool is known to have exceeded the max number of instances in cache.
     */
    @Nullable
    private final Consumer<T> closeAction;

    BoundedExpiringObjectPool(Class<T> cls,
                              int count,
                              Supplier<T> maker,
                              @Nullable Consumer<T> closeAction,
                              long expirationTime,
                              TimeUnit expirationUnit) {
        Preconditions.checkArgument(count > 0, "Count must be > 0!");

        // Available permits equal count minus the instances currently handed out.
        this.semaphore = new Semaphore(count, true);
        this.cls  = cls;
        this.closeAction  = closeAction;
        this.count = count;
        this.indexCounter = new AtomicInteger(count);
        // An instance left in the cache past the expiry is evicted and closed. A later get at that
        // key loads a fresh one from maker.
        this.cache = CacheBuilder.newBuilder()
                .expireAfterWrite(expirationTime, expirationUnit)
                .removalListener(new RemovalListener<Integer, T>() {
                    @Override
                    public void onRemoval(RemovalNotification<Integer, T> notification) {
                        // EXPLICIT removals, from get and clear, do not close. The instance is
                        // then in use or was already closed in clear.
                        if (notification.getCause() == RemovalCause.EXPIRED ||
                                notification.getCause() == RemovalCause.REPLACED ||
                                notification.getCause() == RemovalCause.SIZE) {

                            LOG.debug("Item for type={} with key={} removed from the cache.", cls.getSimpleName(), notification.getKey());
                            T value = notification.getValue();
                            if(closeAction != null) {
                                closeAction.accept(value);
                            }
                        }
                    }
                })
                .build(new CacheLoader<Integer, T>() {
                    @Override
                    public T load(Integer key) {
                        if(LOG.isDebugEnabled()) {
                            LOG.debug("Defining a new cached entry for type={} index={}", cls.getSimpleName(), key);
                        }

                        return maker.get();
                    }
                });
    }

    @VisibleForTesting
    long getAvailableInstances() {
        return semaphore.availablePermits();
    }

    @VisibleForTesting
    long getMaxCachedInstances() {return count;}

    @VisibleForTesting
    LoadingCache<Integer, T> getCache() {
        return cache;
    }

    @Override
    public synchronized T get() throws InterruptedException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("Retrieving an instance of type={}", cls.getSimpleName());
            LOG.debug("Cached count={}", cache.asMap().size());
        }

        // tryAcquire with wait() is used instead of a blocking acquire. A blocking acquire would
        // hold this monitor, and poolInstance could never release a permit.
        while (!semaphore.tryAcquire()) {
            wait();
        }

        // On a fresh pool of 4, the first get takes key 4 and leaves the counter at 3. A missing
        // key is filled by maker.
        int index = indexCounter.getAndDecrement();
        T value = cache.getUnchecked(index);

        // The entry is dropped so the handed-out instance cannot expire and be closed while in
        // use.
        cache.invalidate(index);
        if(LOG.isDebugEnabled()) {
            LOG.debug("Retrieved an instance of type={} from index={}.", cls.getSimpleName(), index);
        }

        return value;
    }

    @VisibleForTesting
    public Optional<T> get(int time, TimeUnit unit) throws InterruptedException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("Retrieving an instance of type={}", cls.getSimpleName());
            LOG.debug("Cached count={}", cache.asMap().size());
        }

        // The timed wait happens outside the monitor; only the stack update is synchronized.
        if(semaphore.tryAcquire(time, unit)) {
            synchronized (this) {
                int index = indexCounter.getAndDecrement();
                T value = cache.getUnchecked(index);

                cache.invalidate(index);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Retrieved an instance of type={} from index={}.", cls.getSimpleName(), index);
                }

                return Optional.of(value);
            }
        }

        return Optional.empty();
    }

    @Override
    public synchronized void poolInstance(T value) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("Returning an instance of type={}.", cls.getSimpleName());
        }

        // If all permits are free, nothing is outstanding, so this instance is beyond the limit
        // and is closed instead of stored.
        if(semaphore.availablePermits() != count) {
            semaphore.release();
            // This wakes one get waiting in wait(). The monitor is released only when this method
            // returns.
            notify();
            int index = indexCounter.incrementAndGet();
            cache.put(index, value);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Returned an instance of type={} to index={}.", cls.getSimpleName(), index);
            }
        } else {
            if(LOG.isDebugEnabled()) {
                LOG.debug("An instance was provided to the pool in excess of the configured limit of count={}. Discarding instance.", count);
            }

            if(closeAction != null) {
                closeAction.accept(value);
            }
        }
    }

    @Override
    public synchronized void clear() {
        // Pooled instances are stored under the keys 1..count
        for(int i=0; i<=count; i++) {
            T element = cache.getIfPresent(i);

            if (element != null && closeAction != null) {
                closeAction.accept(element);
            }
        }

        // invalidateAll is an EXPLICIT removal, so the listener does not close these a second
        // time.
        cache.invalidateAll();
        // Permits are reset to count, and every get waiting in wait() is woken to take one.
        // Instances still out when they return find all permits free and are closed.
        semaphore.drainPermits();
        semaphore.release(count);
        notifyAll();
    }
}
