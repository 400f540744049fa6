/*
 * One-shot completion signal between a refresh caller and the device. The device sets any error,
 * then releases, and waiters block on a single-count latch.
 */
package com.ni.eseries.aa.devicemgt;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Handed to StorageDevice.requestCacheRefresh so a caller can wait until the refreshed graph has
 * been stored. The device releases the token once, after success or failure; a failure is kept
 * for getError.
 */
public class RefreshRequestToken {
    /** Longest time waitFor blocks before it gives up. */
    private static final long WAIT_TIMEOUT_MINUTES = 5;

    /**
     * With a count of 1 the first countDown opens the latch for good, which is why later release
     * calls do nothing.
     */
    private final CountDownLatch released = new CountDownLatch(1);
    /**
     * Volatile so a waiter sees the error set by the releasing thread. It must be set before
     * release for the waiter to see it on waking.
     */
    private volatile Exception error;

    /**
     * Blocks until the refresh has finished.
     *
     * @return true once the token was released, false if the wait timed out
     */
    public boolean waitFor() throws InterruptedException {
        // Returns at once if already released. Otherwise it waits at most five minutes.
        return released.await(WAIT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
    }

    /**
     * Wakes every waiter. Further calls have no effect.
     */
    public void release() {
        released.countDown();
    }

    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * @return the failure of the refresh, or null when it succeeded or has not finished
     */
    @Nullable
    public Exception getError() {
        return error;
    }
}
