/*
 * Starts a batch run: it parents the executor on the caller's Job, stores a fresh network-logger
 * context on the job, writes the log, then runs the state machine.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.launchCFWBatchUpgradeJob(job: CFWBatchUpgradeJob, executor: CoroutineExecutor) {
    // The !! throws when the scope has no Job.
    val executorParent = CoroutineExecutor(executor, coroutineContext[Job]!!)
    val networkLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwBatchUpgradeLogger)
    networkLogger.generateAndSetContext()
    job.jobInfo.loggerContext = networkLogger.context
    job.writeLog()
    job.runStateMachine(executorParent)
}
