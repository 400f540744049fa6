/*
 * Runs one system's part of a batch HTTP job and reports progress over a shared channel. The
 * constructor takes this system's executor, retry strategy and start URL from the job config.
 * Execute resets the status, sends an in-progress update and runs the executor on it. It then
 * sends the final update and waits until the receiver unlocks the status mutex.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import org.slf4j.LoggerFactory

@Suppress("TooGenericExceptionCaught", "MagicNumber")
class HttpJobStep(
    private val jobConfig: HttpJobConfig,
    val systemId: String,
    systemName: String,
    private val auditLogContext: String,
    private val channel: Channel<JobStepStatus>
) {
    private var jobStepStatus: HttpJobStepStatus
    private var executionTime = 0L
    private var executeBody: (suspend (JobStepStatus) -> Unit)?
    private val log = LoggerFactory.getLogger(javaClass)
    /**
     * getValue throws when the config holds no strategy for this system ID.
     */
    val retryStrategy : HttpStepPathStrategy = this.jobConfig.retryStrategy.getValue(systemId)

    init {
        this.jobStepStatus = HttpJobStepStatus()
        this.executeBody = jobConfig.executors[systemId]
        if (jobConfig.numberRetries > 0) {
            this.jobStepStatus.retriesLeft = this.jobConfig.numberRetries
        }
        this.retryStrategy.addStartState(this.jobConfig.mappedUrls.getValue(this.systemId), this.jobStepStatus)
        this.jobStepStatus.systemID = systemId
        this.jobStepStatus.systemName = systemName
        this.jobStepStatus.mutex = Mutex()
        this.jobStepStatus.auditLogContext = this.auditLogContext
    }



    suspend fun execute(){
        // A missing URL entry throws here; an empty one fails the step without running the
        // executor.
        if (this.jobConfig.mappedUrls[systemId]!!.isEmpty()){
            this.jobStepStatus.jobStepResultStatus = JobStepState.failed
            this.jobStepStatus.complete = false
            this.jobStepStatus.stepExecutionTimeMillis = 0L
            this.retryStrategy.setLastStatus(ProcessingStatus.failed)
        }
        else {
            val startTime = System.currentTimeMillis()
            this.jobStepStatus.jobStepResultStatus = JobStepState.inProgress
            this.jobStepStatus.complete = false
            this.jobStepStatus.stepExecutionTimeMillis = 0L
            this.jobStepStatus.stepResult.resultHttpHeaders.clear()
            this.jobStepStatus.stepResult.httpReturnBody = ""
            this.jobStepStatus.stepResult.httpStatusCode = -1
            this.retryStrategy.setLastStatus(ProcessingStatus.success)

            // This is sent before the executor check, so a released step still reports in progress
            // before throwing.
            this.channel.send(this.jobStepStatus)
            val executeBody = this.executeBody ?: throw BatchServiceException("No Executor Function specified for System ID ${this.systemId}",
                ExceptionTypes.unexpectedError, this.systemId)
            executeBody(this.jobStepStatus)
            this.executionTime = System.currentTimeMillis() - startTime
        }
        // On the empty-URL path executionTime keeps its earlier value, which is 0 on a first run.
        this.jobStepStatus.stepExecutionTimeMillis = this.executionTime
        // The second lock suspends until the receiver unlocks the mutex after handling this
        // update, so execute returns only once the consumer is done with the status.
        this.jobStepStatus.mutex.lock()
        log.debug("Sending last update systemID: {}", jobStepStatus.systemID)
        this.channel.send(this.jobStepStatus)
        log.trace("Waiting on mutex", jobStepStatus.systemID)
        this.jobStepStatus.mutex.lock()
        this.jobStepStatus.mutex.unlock()
        log.trace("Mutex released", jobStepStatus.systemID)
    }

    fun getStepStatus():JobStepStatus{
        return this.jobStepStatus
    }

    fun release(){
        this.executeBody = null
    }
}
