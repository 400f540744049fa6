package com.ni.eseries.aa.utils.retry;

/**
 * This is the interface used to decide how the retry should be handled.
 *
 * Decisions include:
 * <p>
 *     <ul>
 *         <li> Should retrying be attempted?
 *         <li> When should the caller wait before retrying the function?
 *     </ul>
 * <p>
 *
 */
public interface RetryStrategy {
    /**
     * Should the function be retried?
     */
    boolean retryFunction();

    /**
     * How long should the wait time be before retrying
     *
     * Do *NOT* ignore InterruptedException as it could lead to blocking of the thread
     */
    void retryWait();
}
