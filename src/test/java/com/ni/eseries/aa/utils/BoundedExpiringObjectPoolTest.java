/*
 * Checks that a thread blocked in get, on a pool whose one instance is already taken, receives an
 * instance once another thread calls clear.
 */
package com.ni.eseries.aa.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BoundedExpiringObjectPoolTest {

    @Test
    void aGetWaitingForAnInstanceTakesOneOnceThePoolIsCleared() throws Exception {
        BoundedExpiringObjectPool<Object> pool = new BoundedExpiringObjectPool<>(Object.class, 1, Object::new, null, 60, TimeUnit.SECONDS);
        pool.get();
        CompletableFuture<Object> taken = new CompletableFuture<>();
        Thread waiting = new Thread(() -> {
            try {
                taken.complete(pool.get());
            } catch (InterruptedException e) {
                taken.completeExceptionally(e);
            }
        });
        waiting.setDaemon(true);
        waiting.start();
        // Polling until the thread is WAITING makes clear run only after the second get is
        // blocked, so the test covers waking a waiter rather than a plain get.
        while (waiting.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        pool.clear();
        assertNotNull(taken.get(5, TimeUnit.SECONDS));
    }
}
