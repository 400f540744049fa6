/*
 * Decides, from an exception thrown by the retried callable, whether RetryCallerImpl waits and
 * tries again or stops.
 */
package com.ni.eseries.aa.utils.retry;

/**
 * This is the interface that defines the what to do when a specific exception is thrown
 * <p>
 * It's helpful when we need to retry only on exceptions that are relevant to the function mentioned
 */
public interface ExceptionStrategy {
    boolean shouldRetry(Exception exception);
}
