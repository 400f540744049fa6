/*
 * Decides whether a result returned by the retried callable ends retrying, so that RetryCallerImpl
 * returns it.
 */
package com.ni.eseries.aa.utils.retry;

/**
 * This is the interface that defines the stop strategy which decides when a function should stop retrying.
 *
 * The result of the retried function is compared with the strategy to achieve the required objective
 */
public interface StopStrategy<R> {
    boolean shouldStop(R result);
}
