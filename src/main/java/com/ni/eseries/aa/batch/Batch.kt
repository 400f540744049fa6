/*
 * Runs a batch of job configurations as coroutines and tracks the status of every step. addJob
 * queues configs. execute starts a parent coroutine that builds and starts each job through
 * JobFactory, and a second coroutine that drains the shared status channel into updateBatchState.
 * updateBatchState records the latest status per job name and system id under stateMutex, triggers
 * retries, and passes steps that are no longer running to an optional completion handler. When the
 * parent coroutine ends, a completion callback sets the final state, emits an event, releases jobs
 * and configs, closes the channel and logs a summary built by getBatchStatus. Jobs must be added
 * before execute, and kotlinJob is lateinit, so cancelBatch and getKotlinJob need execute to have
 * run.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.BatchLogMessageType
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.servantsgen.BatchApiUtils
import com.ni.eseries.aa.restapi.servantsgen.impl.BatchApiServiceImpl
import java.util.Optional
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Batch represents a collection of Jobs to be performed asynchronously (if multiple Jobs are present).
 *
 * @property batchName - Name of the Batch
 * @property batchGroupId - optional Id which can group Batches together
 * @property id - internal Id of the Batch
 * @param executor - optional executor - executor created from `batchName` if null
 */
class Batch(private val batchName: String,
            private val batchGroupId: String,
            private val id: Long,
            private val service: BatchService,
            executor: CoroutineExecutor?) {
    /**
     * Keyed by jobKey. Each job is stored before its execute call, so updateBatchState can look up
     * the job for any status that job sends.
     */
    private var jobs: MutableMap<String, Job> = mutableMapOf()
    private var jobConfigData: MutableList<JobConfig> = mutableListOf()
    private lateinit var kotlinJob: kotlinx.coroutines.Job
    private var batchStatus: BatchStatus = BatchStatus()
    private val executor = executor ?: CoroutineExecutor(batchName)
    /**
     * In an initializer, executor names the constructor parameter, not the property, so this is
     * true only when no executor was passed in.
     */
    private val ownsExecutor = executor == null
    /**
     * Buffers up to 100 unread step statuses; senders suspend once it is full.
     */
    private var channel: Channel<JobStepStatus> = Channel(100)
    private var batchExecutionTime: Long = 0
    private var beginTime: Long = 0
    private val jobIdGenerator = AtomicInteger()
    /**
     * Job name, then system id, then the latest status; a newer status for the same pair replaces
     * the older one.
     */
    private var batchStateMap = HashMap<String, HashMap<String, JobStepStatus>>()
    /**
     * Guards batchStateMap and the batchStatus fields that getBatchStatus fills in.
     */
    private val stateMutex = Mutex()
    private var onCompletionHandler: Optional<JobStepOnCompletionHandler> = Optional.empty()
    private val log: Logger = LoggerFactory.getLogger(javaClass)
    var auditLogContext: String
    private val auditLog: LoggerWithContext = NetworkLoggerFactory.getInstance().getLogger(LoggerType.batchLogger)

    /**
     * The context is generated once and stored, so execute and logBatchComplete can re-apply the
     * same context and device id before they log.
     */
    init {
        // Set the context, deviceId to be pushed to remote audit-logserver.
        auditLog.generateAndSetContext()
        auditLog.setDeviceID(BatchService.batchLogDevId)
        auditLogContext = auditLog.getContext()
    }

    fun setOnCompletionHandler(handler: JobStepOnCompletionHandler) {
        onCompletionHandler = Optional.of(handler)
    }

    /**
     * Throws UninitializedPropertyAccessException if execute has not been called, because
     * kotlinJob is lateinit.
     */
    fun cancelBatch() {
        kotlinJob.cancel()
    }

    fun addJob(jobConfig: JobConfig) {
        jobConfigData.add(jobConfig)
        // numberJobs counts added configs, not job steps.
        batchStatus.numberJobs = batchStatus.numberJobs + 1
    }

    fun execute() {
        batchStatus.batchState = JobStateEnum.running
        beginTime = System.currentTimeMillis()
        auditLog.setIdAndContext(BatchService.batchLogDevId, auditLogContext)
        auditLog.log(Level.ALL, BatchLogMessageType.BATCH_JOB_STARTED.name, arrayOf(
                batchStatus.batchId, batchName, batchGroupId, batchStatus.systemIds.joinToString( ",") { "\"$it\"" }))
        // Job configs are read only inside this coroutine, after the optional initial delay.
        kotlinJob =  executor.launch(executor.context) {
            if (BatchService.initDelay > 0) {
                delay(BatchService.initDelay.toLong())
            }
            // Child executor bound to this coroutine's Job
            val job = coroutineContext[kotlinx.coroutines.Job]!!
            // Wraps the outer executor with this coroutine's Job, which ties the jobs' coroutines
            // to the batch's Job.
            val parentExecutor = CoroutineExecutor(executor, job)
            jobConfigData.forEach {
                val jobSteps = JobFactory.createJob(it, parentExecutor, channel, this@Batch)
                jobs[jobSteps.jobKey] = jobSteps
                jobSteps.execute()
            }
        }
        // The loop only ends when channel.close() in the completion callback makes receive throw;
        // without that close, this consumer would stay suspended.
        executor.launch {
            try {
                while (true) {
                    val status = channel.receive()
                    updateBatchState(status)
                }
            } catch (e: ClosedReceiveChannelException){
                // Channel closed, stop consuming status updates
            }
        }
        // What to do on finish / cancel
        kotlinJob.invokeOnCompletion { cause: Throwable? ->
            batchExecutionTime = System.currentTimeMillis() - beginTime
            // A Job that failed with an exception also reports isCancelled, so failures take the
            // cancelled branch, with a non-null cause.
            if (kotlinJob.isCompleted && !kotlinJob.isCancelled) {
                log.debug("Batch::Job::invokeOnCompletion() - Parent kotlin job complete, exeTime: {}", batchExecutionTime)
                batchStatus.batchState = JobStateEnum.complete
                batchStatus.percentComplete = 100
            } else if (kotlinJob.isCancelled) {
                log.debug("Batch::Job::invokeOnCompletion() - Parent kotlin job cancelled, exeTime: {}", batchExecutionTime)
                if (cause != null) {
                    log.error("Batch::Job::invokeOnCompletion - Exception caused cancellation.", cause)
                }
                // Mark every job step as cancelled and push it through updateBatchState()
                // so the state maps reflect the cancellation.
                batchStatus.batchState = JobStateEnum.cancelled
                var jobSteps = ArrayList<HttpJobStep>()
                jobs.forEach { k, v ->
                    run {
                        // Each job is treated as an HttpJobImpl; the cast throws for any other
                        // type.
                        val httpImpl = v as HttpJobImpl
                        val httpJobStepsMap = httpImpl.jobSteps
                        httpJobStepsMap.forEach { jobStepId, job ->
                            job.getStepStatus().jobStepResultStatus = JobStepState.cancelled
                            job.getStepStatus().complete = false
                            job.getStepStatus().retriesLeft = 0
                            jobSteps.add(job)
                        }
                    }
                }
                // run through jobSteps and run through updateBatchState() to update state maps
                jobSteps.forEach {
                    // runBlocking is used because the completion callback cannot suspend, while
                    // updateBatchState must take stateMutex.
                    runBlocking {
                        updateBatchState(it.getStepStatus())
                    }
                }
            }
            // Issue the batch event notification.
            EventGenerator.generateBatchEvent(batchStatus.batchName, batchStatus.batchId,
                BatchApiUtils.mapBatchState(batchStatus.batchState))
            // Remove memory references held in jobConfigData/executors
            jobConfigData.forEach {
                // Each config is treated as an HttpJobConfig, as in the cast above.
                val jobConfig = it as HttpJobConfig
                // Dropping executors and the entity stops the finished batch from holding their
                // memory.
                jobConfig.executors = mutableMapOf()
                jobConfig.entity = null

                // The multipart file may be absent.
                val mpf = jobConfig.multipartFile
                mpf?.apply {
                    if (mpf.exists()) {
                        mpf.delete()
                    }
                }
            }
            jobs.forEach { k, v -> v.release()}
            // Close the status channel
            channel.close()
            logBatchComplete()
            // Only an executor this batch created is closed; one passed to the constructor stays
            // with its owner.
            if (ownsExecutor) executor.close()
        }
    }

    /**
     * Takes a snapshot through getBatchStatus, serialises the generated response with the shared
     * object mapper, and writes it to the audit log with the run time.
     */
    internal fun logBatchComplete() {
        val objMapper = ObjectMapperFactory.getObjectMapper()
        val status = BatchApiServiceImpl.generateBatchResponse(getBatchStatus(), true)
        auditLog.setIdAndContext(BatchService.batchLogDevId, auditLogContext)
        auditLog.log(Level.ALL, BatchLogMessageType.BATCH_END_SUMMARY.name, arrayOf(
            batchStatus.batchId, batchExecutionTime, objMapper.writeValueAsString(status)))
   }

    /**
     * jobs.getValue throws NoSuchElementException for a jobKey that is not registered. The state
     * map is updated under the mutex before any retry or handler call, so getBatchStatus always
     * sees the latest status.
     */
    suspend fun updateBatchState(status: JobStepStatus) {
        val currentJob = jobs.getValue(status.jobKey)
        // The handler fires for any other state; for example, cancelled or a finished step.
        val runningStates = listOf(JobStepState.notStarted, JobStepState.inProgress)
        stateMutex.withLock {
            val jobName = status.jobName
            var jobStateMap = batchStateMap[jobName]
            if (jobStateMap == null) {
                jobStateMap = HashMap()
                batchStateMap[jobName] = jobStateMap
            }
            // Once the batch is cancelled, every incoming status is rewritten as cancelled,
            // including late reports from steps.
            if (batchStatus.batchState == JobStateEnum.cancelled) {
                status.jobStepResultStatus = JobStepState.cancelled
            }
            jobStateMap[status.systemID] = status
        }
        try {
            // Retry the step if its retry strategy calls for it.
            val retryStrategy = currentJob.getRetryStrategy(status.systemID)
            // A retried step does not reach the completion handler; only its next non-retried
            // status does.
            if (retryStrategy.shouldRetry()) {
                currentJob.retryStep(status.jobStepId)
            } else {
                log.debug("Received jobstepstatus id: {}, complete: {}, %: {}, stepId: {}, exeTime: {}, jobResultStatus: {}",
                        status.systemID,
                        status.complete,
                        status.percentComplete,
                        status.jobStepId,
                        status.stepExecutionTimeMillis,
                        status.jobStepResultStatus
                )

                if (status.complete) {
                    log.debug("Job complete - return data: {}",
                            status.stepResult)
                }

                // Only push notification downstream if the onCompletionHandler is installed
                // and the step is no longer running
                if (onCompletionHandler.isPresent && (!runningStates.contains(status.jobStepResultStatus))) {
                    val jobStepOnCompletionHandler = onCompletionHandler.get()
                    jobStepOnCompletionHandler.jobStepComplete(status)
                }
            }
        } finally {
            // Runs even when the handler throws, so a held status mutex is always released after
            // the status is processed.
            if (status.mutex.isLocked) {
                log.trace("updateBatchState() - normal processing, unlock mutex")
                status.mutex.unlock()
            }
        }
    }

    /**
     * Mutates and returns the shared batchStatus object, not a copy; only the step statuses inside
     * it are cloned. Throws IndexOutOfBoundsException if no job config was added.
     */
    fun getBatchStatus(): BatchStatus {
        var numberSteps = 0
        val stepStatusList: ArrayList<JobStepStatus> = arrayListOf()
        var batchPctComplete = 0
        val systemIds = HashMap<String, String>()
        runBlocking {
            stateMutex.withLock {
                batchStateMap.forEach { (jobName, stepStatusMap) ->
                    run {
                        numberSteps += stepStatusMap.size
                        stepStatusMap.forEach { (systemId, stepStatus) ->
                            run {
                                // Cloned so later updates to a live status do not change this
                                // snapshot.
                                stepStatusList.add(stepStatus.clone())
                                // The maximum, not the average: steps at 30 and 80 give 80.
                                batchPctComplete = batchPctComplete.coerceAtLeast(stepStatus.percentComplete)
                                // Used as a set; its size is the number of distinct system ids
                                // that have reported.
                                systemIds[stepStatus.systemID] = ""
                            }
                        }
                    }
                }
                batchStatus.batchName = getBatchName()
                batchStatus.batchGroupId = getBatchGroupId()
                batchStatus.batchId = getId()
                batchStatus.numberJobSteps = numberSteps
                batchStatus.jobStepStatus = stepStatusList
                // Keeps the 100 set by the completion callback, even if a step reported less.
                if (batchStatus.batchState != JobStateEnum.complete) {
                    batchStatus.percentComplete = batchPctComplete
                }
                batchStatus.numberSystemIds = systemIds.size
                // System ids and url are taken from the first job config
                var httpJobConfig = jobConfigData[0] as HttpJobConfig
                batchStatus.systemIds = httpJobConfig.systemIds
                batchStatus.url = httpJobConfig.url
            }
        }
        return batchStatus
    }

    /**
     * Atomic and thread-safe across coroutines; returns 0, 1, 2 and so on in call order.
     */
    fun getNextStepId(): Int = jobIdGenerator.andIncrement

    /**
     * Declared nullable, but reading kotlinJob before execute throws instead of returning null.
     */
    fun getKotlinJob(): kotlinx.coroutines.Job? {
        return kotlinJob
    }

    fun getBatchName() = this.batchName

    fun getBatchGroupId() = this.batchGroupId

    fun getId() = this.id

    fun getService() = this.service

}
