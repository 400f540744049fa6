/*
 * Completion callback for a batch upgrade coroutine. It sets progress to 100 and picks a terminal
 * state from the outcome. Cancellation becomes failed with batchCancelled, and a
 * CFWBatchUpgradeException supplies its own error type and parameters. Any other exception becomes
 * batchError with its message, and a normal finish marks an in-progress job complete. After that,
 * every outcome writes the log, sends the completion event and job info, and closes the channel,
 * in that order.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.model.events.EventType

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking

internal class CFWBatchUpgradeJobCompletionHandler(private val job: CFWBatchUpgradeJob) : (Throwable?) -> Unit {

    override fun invoke(exception: Throwable?) {
        job.jobInfo.percentComplete = 100
        // Both checks must hold. A CancellationException while kJob is not cancelled falls through
        // to the generic batchError branch.
        if (job.jobInfo.kJob.isCancelled && exception is CancellationException) {
            job.logger.error("Kotlin job cancelled during CFW batch, JobID: {}", job.jobInfo.jobId)
            // runBlocking lets this non-suspending callback call the suspend setter, and it blocks
            // the calling thread until that setter returns.
            runBlocking { job.setJobTerminalState(CFWBatchUpgradeJobState.failed, CFWBatchUpgradeErrorType.batchCancelled) }
        } else if (exception != null) {
            job.logger.error("Exception caught during CFW batch, JobID: {}, exception: {}, error: {}", job.jobInfo.jobId, exception.javaClass, exception.message)
            val batchErrorType: CFWBatchUpgradeErrorType?
            val errorParams: String?
            if (exception is CFWBatchUpgradeException) {
                batchErrorType = exception.errorType
                errorParams = exception.errorParams
            } else {
                batchErrorType = CFWBatchUpgradeErrorType.batchError
                // A null message becomes an empty parameter string.
                errorParams = exception.message.orEmpty()
            }
            runBlocking { job.setJobTerminalState(CFWBatchUpgradeJobState.failed, batchErrorType, errorParams) }
        } else {
            job.logger.info("CFW batch completed, JobID: {}, lastState: {}", job.jobInfo.jobId, job.jobInfo.currentState.name)
            // Only a job still marked in progress needs its terminal state set here
            if (job.jobInfo.currentState.inprogress) {
                runBlocking { job.setJobTerminalState(CFWBatchUpgradeJobState.complete) }
            }
        }
        job.writeLog()
        job.sendChangeEvent(EventType.cfwBatchUpgradeCompleteEvent)
        runBlocking { job.sendJobInfo() }
        // The channel is closed last, after the final job info has been sent through the steps
        // above.
        job.channel.close()
    }
}
