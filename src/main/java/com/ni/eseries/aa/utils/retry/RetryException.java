/*
 * Unchecked exception that RetryCallerImpl throws when retrying ends. It carries the number of
 * attempts made and the last successful result, if any. Its cause is the exception that stopped
 * retrying, or null when the retry strategy ran out.
 */
package com.ni.eseries.aa.utils.retry;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Any failure in the retry method even if they were retried before, after considering strategies
 * it will be rethrown by the caller
 *
 * Caller can either handle retry information (attempts/last retry) or throw another exception
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RetryException extends RuntimeException {

    private static final Logger LOG = LoggerFactory.getLogger(RetryException.class);

    private int attempts;
    private Object lastResult;

    // Leaves attempts at 0 and lastResult null.
    public RetryException(String message, Throwable t) {
        super(message, t);
    }

    public RetryException(String message, int attempts, Throwable t) {
        super(message + ":" + attempts, t);
        this.attempts = attempts;
    }

    public RetryException(int attempts, Throwable t) {
        super(String.format("Failed to retry after %s attempts", attempts), t);
        this.attempts = attempts;
    }

    // Used by RetryCallerImpl; with attempts 3 and no result the message reads Failed to retry
    // after 3 attempts. final Object: null.
    public RetryException(@Nullable Object lastResult, int attempts, Throwable t) {
        super(String.format("Failed to retry after %s attempts. final Object: %s", attempts, lastResult), t);
        this.attempts = attempts;
        this.lastResult = lastResult;
    }

    public int getAttempts() {
        return attempts;
    }

    public Object getLastResult() {
        return lastResult;
    }
}
