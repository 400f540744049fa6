package com.ni.eseries.aa.utils;

/**
 * A pool of reusable instances of one type.
 *
 * @param <T> The type to be pooled.
 */
public interface ObjectPool<T> {
    /**
     * Takes an instance from the pool, waiting while none may be handed out.
     */
    T get() throws InterruptedException;

    /**
     * Hands an instance taken with {@link #get()} back to the pool.
     */
    void poolInstance(T value);

    /**
     * Drops every pooled instance.
     */
    void clear();
}
