/*
 * Builds a suspending handler that takes a JobStepStatus, configured with per-controller URIs,
 * user credentials, a basic-auth choice, a retry strategy and a status handler.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath

import java.util.Optional

interface ExecutorFactory {
    fun getExecutor(
        uri: Map<ManagedPath.ControllerAlias, String>,
        userName: String,
        useBasicAuth: Boolean,
        credential: String,
        retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>, HttpJobStepStatus, String, ProcessingStatus, Optional<String>>,
        statusHandler: JobStepStatusHandler
        ): suspend (JobStepStatus) -> Unit
}
