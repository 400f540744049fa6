package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath

import java.util.Optional

interface ExecutorFactory {
    /**
     * Returns a suspending function taking a possibly null step status; uri holds one address per
     * controller alias.
     */
    fun getExecutor(
        uri: Map<ManagedPath.ControllerAlias, String>,
        userName: String,
        useBasicAuth: Boolean,
        credential: String,
        retryStrategy: StepPathStrategy<in Map<ManagedPath.ControllerAlias, String>, in HttpJobStepStatus, String, in ProcessingStatus, Optional<String>>,
        statusHandler: JobStepStatusHandler
        ): suspend (JobStepStatus?) -> Unit
}
