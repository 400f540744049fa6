package com.ni.eseries.aa.batch

import com.ni.eseries.aa.batch.ProcessingStatus.*
import com.ni.eseries.aa.devicemgt.connection.ManagedPath.ControllerAlias

/**
 * Every request goes to controllerId. There is no failover to the other controller.
 */
class HttpSinglePathStrategy(val controllerId: ControllerAlias) : HttpStepPathStrategy()  {
    private var pathStatus: ProcessingStatus = ProcessingStatus.success

    override fun setLastStatus(status: ProcessingStatus) {
        pathStatus = status
    }

    override fun nextPath(): String {
        // Throws NoSuchElementException if controllerId has no path.
        return paths.getValue(controllerId)
    }

    override fun shouldRetry(): Boolean {
        val retriesLeft = status.retriesLeft > 0
        // statusRetryable is false for executionSocketError, so a socket error is never retried
        // here.
        val shouldRetry = when(pathStatus){
            // these outcomes are final and are not retried
            success, cancelled, failed,
            executionSSLError -> false
            // for any other condition, we retry if the status allows it.
            executionOtherError, responseProcessingError,
            undefinedError, executionSocketError -> retriesLeft && statusRetryable(pathStatus)
        }
        return shouldRetry
    }
}
