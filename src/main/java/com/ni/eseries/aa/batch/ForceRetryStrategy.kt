package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting

/**
 * Used for internal quality testing. Reports a retry only when exactly one
 * retry is left.
 */
@VisibleForTesting
 class ForceRetryStrategy : HttpMultiPathStrategy() {
    /**
     * Any count other than exactly one, including zero, means no retry.
     */
    override fun shouldRetry(): Boolean {
        // no, not doing tricks with resetting retries.
        return status.retriesLeft == 1
    }

}
