package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath.ControllerAlias
import java.util.Optional

/**
 * An abstract notion of a job, handles multiple instances of job step requests.
 */
abstract class Job {
    abstract val jobKey: String

    // retry the given job step
    abstract suspend fun retryStep(jobStepId: Int)

    abstract suspend fun execute()
    // clean up
    abstract fun release()
    /**
     * The type arguments must match those of HttpStepPathStrategy.
     */
    abstract fun getRetryStrategy(systemId: String): StepPathStrategy<Map<ControllerAlias, String>,
            HttpJobStepStatus, String,  ProcessingStatus, Optional<String>>
}
