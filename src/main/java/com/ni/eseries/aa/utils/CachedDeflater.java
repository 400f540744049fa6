package com.ni.eseries.aa.utils;

import com.google.common.annotations.VisibleForTesting;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Deflater;

/**
 * <p>Provides a centralized pool of deflaters to ensure that in-memory compression requirements don't grow unbounded.</p>
 * <p>This is done by arbitrarily limiting the number of instances to 4 times the number of CPU cores available.  This is to accommodate any excess tasks
 * being runs after their deadline in the many worker pools that utilize compression.</p>
 * <p>The cached are used in a LIFO stack.  After 60 seconds, any untouched instances are invalidated, and end() is invoked on them.</p>
 */
public class CachedDeflater extends Deflater implements Closeable {
    /**
     * This bounds how many deflaters can be held at once. It is also how many build can hand out
     * before blocking.
     */
    private static final int MAX_INSTANCE_COUNT = (Runtime.getRuntime().availableProcessors() * 4);
    /**
     * end releases the deflater's native memory when it expires or is discarded.
     */
    private static final BoundedExpiringObjectPool<CachedDeflater> CACHE = new BoundedExpiringObjectPool<>(
            CachedDeflater.class,
            MAX_INSTANCE_COUNT,
            () -> new CachedDeflater(BEST_SPEED),
            Deflater::end,
            60,
            TimeUnit.SECONDS
    );

    private final AtomicBoolean active;

    private CachedDeflater(int compressionLevel) {
        super(compressionLevel);
        active = new AtomicBoolean(true);
    }

    public static int getMaxCount() {
        return MAX_INSTANCE_COUNT;
    }

    /**
     * This blocks until a pooled instance is free.
     */
    public static CachedDeflater build(int compressionLevel) throws InterruptedException {
        CachedDeflater deflater = CACHE.get();
        // close cleared the flag, so it is set again to let the next close return this instance.
        deflater.active.set(true);
        // A pooled instance may still carry another caller's level.
        deflater.setLevel(compressionLevel);

        return deflater;
    }

    @VisibleForTesting
    static BoundedExpiringObjectPool<CachedDeflater> getObjectPool() {
        return CACHE;
    }

    @Override
    public void close() {
        // We only want a single thread to have the right to reset
        // and release resources.
        if(active.compareAndSet(true, false)) {
            // The reset is done before pooling so the next user starts a new stream.
            reset();
            CACHE.poolInstance(this);
        }
    }
}
