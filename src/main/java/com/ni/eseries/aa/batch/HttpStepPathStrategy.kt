package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath.ControllerAlias
import java.util.Optional
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This class is responsible for persisting the statuses of each of the paths that have been attempted as
 * well as determining the next path that should be tried.
 *
 */
sealed class HttpStepPathStrategy : StepPathStrategy<Map<ControllerAlias, String>, HttpJobStepStatus, String,  ProcessingStatus, Optional<String>> {
    /**
     * Both properties are lateinit, so addStartState must run first. Any earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var status: HttpJobStepStatus
    lateinit var paths: MutableMap<ControllerAlias, String>
    val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    override fun addStartState(paths: Map<ControllerAlias, String>, status: HttpJobStepStatus) {
        logger.trace("Paths: {}, status: {}", paths.toString(), status)
        this.status = status
        // Copied into a new map, so setPath never changes the caller's map.
        this.paths = paths.toMutableMap()
    }

    /**
     * For example, with 3 left and 0 attempted, one call gives 2 left and 1 attempted.
     */
    override fun retryPrep() {
        // First decrement the number of retries left.
        status.retriesLeft = status.retriesLeft - 1
        status.retriesAttempted = status.retriesAttempted + 1
    }

    /**
     * Returns an empty Optional when the controller has no path.
     */
    override fun getPath(controller: ControllerAlias): Optional<String> = Optional.ofNullable(paths[controller])

    override fun setPath(controller: ControllerAlias, path: String) {
        paths[controller] = path
    }

    /**
     * success counts as retryable. The multi-path strategy relies on this for a controller whose
     * last request succeeded.
     */
    fun statusRetryable(processStatus: ProcessingStatus): Boolean {
        return when (processStatus) {
            ProcessingStatus.success -> true
            ProcessingStatus.executionSocketError -> false
            ProcessingStatus.executionSSLError -> false
            ProcessingStatus.executionOtherError -> true
            ProcessingStatus.cancelled -> false
            ProcessingStatus.responseProcessingError -> true
            ProcessingStatus.undefinedError -> true
            ProcessingStatus.failed -> false
        }
    }

}
