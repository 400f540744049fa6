/*
 * Runs one system-replication job as a coroutine that steps through a chain of StateBase objects
 * until it reaches Complete, and sends the shared SysReplJobInfo over a channel after each step.
 * The state objects are built around this job, and the class supplies helpers for them: building
 * HTTP batch jobs, polling BatchService, parsing per-system results, and tracking failed or
 * unfinished targets. Those helpers share mutable state in validTargetIds, incompleteTargetIds,
 * targetPercents and the jobInfo fields. Nothing runs until launchJob is called. When the
 * coroutine ends, coroutineCompletion sets the final state, writes a result log on error or
 * cancellation, raises an event and sends one last update.
 */
package com.ni.eseries.aa.batch

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonMappingException
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.SystemReplMessageType
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator
import com.ni.eseries.aa.devicemgt.model.events.SysReplicationSystemChangeEvent
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.configreplication.JobInfo
import com.ni.eseries.aa.restapi.beans.configreplication.JobState
import com.ni.eseries.aa.restapi.beans.configreplication.JobStep
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigStatus
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationFailureEntry
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationResponseData
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationState
import java.io.IOException
import java.util.Date
import java.util.logging.Level
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The same jobInfo instance is changed in place and sent on the channel again and again, so a
 * receiver gets the same object each time rather than a snapshot.
 */
class SysReplicationJob(val jobInfo: SysReplJobInfo,     // Repl job entry details
                        val channel: Channel<SysReplJobInfo>,
                        val user: String,
                        val roles: List<String>) {

    /**
     * Milliseconds; the job builders pass OPERATION_TIMEOUT / 1000, which is 45, to setTimeout.
     */
    val OPERATION_TIMEOUT = 45_000

    /**
     * The {system-id} placeholder is kept literally in every URL built here; the target systems
     * are passed to the builder separately through setSystemIds.
     */
    val baseUrl = "/devmgr/v2/storage-systems/{system-id}/system-config"

    /**
     * Both lists start as copies of the targets but shrink for different reasons: validTargetIds
     * loses a system when it fails (updateFailedJobAndTarget), and incompleteTargetIds loses one
     * when it reports completed (updateJobGlobalState).
     */
    var validTargetIds: MutableList<String> = jobInfo.targetSystemIds.toMutableList()
    var incompleteTargetIds: MutableList<String> = jobInfo.targetSystemIds.toMutableList()
    /**
     * Percent per target; jobInfo.percentComplete is the average over only the systems recorded
     * here so far.
     */
    var targetPercents: MutableMap<String, Int> = mutableMapOf()

    /**
     * Value that pokeJobId writes into the outgoing configuration document.
     */
    var jobId: String = jobInfo.jobId

    val log: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * Reference point for chkJobTimeout and updateJobState elapsed time; this is separate from
     * jobInfo.startTime, which mapJobToResponseData uses.
     */
    var startTime = 0L

    /**
     * Sentinel id given to a JobInfo when its body cannot be parsed or carries no id.
     */
    val undefinedJobInfo = "--UndefinedJobInfo--"
    val jobIdKey = "jobId"

    /**
     * Converts minutes to milliseconds, for example 10 minutes gives 10 * 60 * 1000 = 600000.
     */
    val timeoutMillis = jobInfo.timeoutMinutes * 60 * 1000

    /**
     * Launch this job
     */
    fun launchJob() {
        // Launched on GlobalScope, so the job is not tied to the caller's scope; the Job is kept
        // in jobInfo.kJob so the completion handler can check whether it was cancelled.
        jobInfo.kJob = GlobalScope.launch {
            val loggerFactoryInstance = NetworkLoggerFactory.getInstance()
            val sysReplLogger = loggerFactoryInstance.getLogger(LoggerType.systemReplLogger)
            // The logger context is created inside the coroutine and stored on jobInfo so the
            // completion handler can attach the result log to the same context.
            sysReplLogger.generateAndSetContext()
            jobInfo.loggerContext = sysReplLogger.context
            runStateMachine()
        }

        // The handler runs once on normal completion, failure or cancellation; if the coroutine
        // has already finished, kotlinx invokes it right away.
        jobInfo.kJob.invokeOnCompletion(coroutineCompletion)
    }

    /**
     * Called on job termination. Updates status and termination reason, sends the results to
     * the event manager and sends a final job update over the channel
     */
    val coroutineCompletion: (Throwable?) -> Unit = { exception: Throwable? ->
        jobInfo.percentComplete = 100

        var cancelled = false

        if (jobInfo.kJob.isCancelled && exception is CancellationException) {
            // Counts as a cancellation only when the Job itself is cancelled and the cause is a
            // CancellationException.
            jobInfo.currentState = SysReplJobState.cancel
            cancelled = true
        } else if (jobInfo.currentState in listOf(
                SysReplJobState.running,
                SysReplJobState.gatheringLogStatus
            )
        ) {
            // A job that ends while still running or gathering log status is treated as complete;
            // other states are kept as they are.
            jobInfo.currentState = SysReplJobState.complete
        }

        // Cancel takes precedence over an exception
        if (exception != null || cancelled) {

            // An exception turns the state into error, unless the job was cancelled, in which case
            // cancel wins.
            jobInfo.currentState = if (cancelled) SysReplJobState.cancel else SysReplJobState.error

            // Log the error
            log.error("Exception caught during system replication, JobID: {}, error: {}", jobInfo.jobId, exception.toString())

            // Generate result logs
            val loggerFactoryInstance = NetworkLoggerFactory.getInstance()
            val systemReplLogger = loggerFactoryInstance.getLogger(LoggerType.systemReplLogger)
            // Reuses the context captured at launch, so this result entry is grouped with the
            // job's earlier network log entries.
            systemReplLogger.setIdAndContext("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", jobInfo.loggerContext)
            logWithException(exception, systemReplLogger, cancelled)
        }

        // Use the response data as the job info conduit for the event manager
        val respData = mapJobToResponseData()

        val replicationEvent = SysReplicationSystemChangeEvent().apply {
            this.jobId = jobInfo.jobId
            this.jobState = respData.state.name
            // totalSystems counts every requested target, including ones that later failed.
            this.totalSystems = jobInfo.targetSystemIds.size
            this.failedSystems = jobInfo.systemFailureCount
            this.configElements = jobInfo.applyElements
        }
        EventGenerator.generateSystemReplicationEvent(replicationEvent)

        // Send a final update over the channel
        runBlocking {
            // runBlocking is needed because the completion handler cannot suspend; channel.send
            // may block this thread until the value is received or buffered.
            channel.send(jobInfo)
        }

        log.debug(
            "Replication job complete, final state: {}, exception: {}",
            jobInfo.currentState, exception ?: "None"
        )
    }

    /**
     * This is the state machine that drives the system replication process
     */
    suspend fun runStateMachine() {
        // Every job starts at NotStarted, which receives this job so it can reach the helpers and
        // shared state.
        var currentState: StateBase = NotStarted(this)

        while (true) {
            // Complete is checked before execute, so a Complete state is never executed; it only
            // ends the loop.
            if (currentState is Complete) {
                log.debug("System replication complete msg: {}", currentState.msg)
                break
            }

            // An exception from execute leaves the loop and ends the coroutine, and
            // coroutineCompletion then records it as error or cancel.
            currentState.execute()
            // Publishes the effects of each step before moving on, so observers see every state's
            // result.
            updateJobState()
            currentState = currentState.nextState()
        }
    }

    /**
     * Check job timeout condition
     */
    fun chkJobTimeout(): Boolean =
        ((System.currentTimeMillis() - startTime) >= timeoutMillis) ||
                (jobInfo.currentState !in listOf(SysReplJobState.running, SysReplJobState.notStarted))

    /**
     * Forced timeout state
     */
    fun forceReplicationTimeout() {
        // Records the timeout state, then throws with reason timeoutWaitingForBatchOpCompletion to
        // end the state machine.
        jobInfo.currentState = SysReplJobState.timeout
        throw ReplicationServiceException(reason = Reason.timeoutWaitingForBatchOpCompletion)
    }

    /**
     * Helper function to generate the system replication result payload that gets logged in the
     * result log
     *
     * @param exception - The exception that triggerd replication job failure
     */
    fun logWithException(exception: Throwable?, logger: LoggerWithContext, cancelled: Boolean) {
        // Log replication replication results at the conclusion of an operation
        val sysResponseData = mapJobToResponseData()

        // Cancellation overrides whatever exception arrived, so the reason becomes
        // Reason.cancelled.
        if (cancelled) {
            sysResponseData.processFailureReason = Reason.cancelled.name
        } else {
            // The first matching branch wins; any other exception contributes its message, which
            // can be null.
            sysResponseData.processFailureReason = when (exception) {
                is ReplicationServiceException -> exception.internalReason.name
                is JsonProcessingException -> Reason.jsonProcessingException.name
                is JsonParseException -> Reason.jsonParseException.name
                is JsonMappingException -> Reason.jsonMappingException.name
                is IOException -> Reason.ioException.name
                else -> exception?.message
            }
        }

        // Dump everything from the repl operation to the systemRepl logger
        val logData = ObjectMapperFactory.getObjectMapper().writeValueAsString(sysResponseData)
        // The whole mapped response, with its failure reason, is written as one JSON string at
        // Level.ALL.
        logger.log(Level.ALL, SystemReplMessageType.PROXY_REPL_LOG.name, logData)
    }

    /**
     * Helper function to consolidate the mapping of a SysReplJobInfo object to the
     * model used in a response payload
     *
     * @return SystemReplicationResponseData - The mapped system replication response object
     */
    fun mapJobToResponseData(): SystemReplicationResponseData {
        // Initialize job
        val deviceMgrInstance = DeviceManagerFactory.getInstance()
        // getDevice may return null, in which case the name falls back to "unknown".
        val devMgr = deviceMgrInstance.deviceManager.getDevice(jobInfo.sourceSystemId)

        // Response
        val calcStartTime = if (jobInfo.startTime == 0L) System.currentTimeMillis() else jobInfo.startTime
        val sourceSystemName = devMgr?.name ?: "unknown"
        // All three internal active states (running, monitoringReplication, gatheringLogStatus)
        // are reported as running.
        val systemState = when (jobInfo.currentState) {
            SysReplJobState.notStarted -> SystemReplicationState.notStarted
            SysReplJobState.running -> SystemReplicationState.running
            SysReplJobState.monitoringReplication -> SystemReplicationState.running
            SysReplJobState.gatheringLogStatus -> SystemReplicationState.running
            SysReplJobState.complete -> SystemReplicationState.complete
            SysReplJobState.timeout -> SystemReplicationState.timeout
            SysReplJobState.cancel -> SystemReplicationState.cancelled
            SysReplJobState.error -> SystemReplicationState.failed
        }

        return SystemReplicationResponseData().also {
            it.jobId = jobInfo.jobId
            it.sourceSystemId = jobInfo.sourceSystemId
            it.sourceSystemName = sourceSystemName
            it.targetSystemIds = jobInfo.targetSystemIds
            it.state = systemState
            it.processFailureReason = ""
            // Always reported as 100, because this mapping is used for final results.
            it.percentComplete = 100
            // Counted from failedTargetIds rather than jobInfo.systemFailureCount.
            it.systemFailureCount = jobInfo.failedTargetIds.size
            it.startTime = Date(calcStartTime)
            it.elapsedTime = System.currentTimeMillis() - calcStartTime
            it.sourceDocument = jobInfo.inputDocument
            it.configTypes = jobInfo.applyElements
        }
    }

    /**
     * Update last poll time
     */
    fun updateLastPoll() {
        // Refreshes the poll timestamp.
        jobInfo.lastPollTime = System.currentTimeMillis()
    }

    /**
     * Helper function to check whether a job step result carries the given http status
     */
    val filterValidBatchHttpStatus: (Int, JobStepStatus) -> Boolean = { validStat, jobStat ->
        batchHttpStatus(jobStat) == validStat
    }

    /**
     * Helper function to extract http status code from a job step result
     */
    val batchHttpStatus: (JobStepStatus) -> Int = { jobStatus ->
        (jobStatus as HttpJobStepStatus).stepResult.httpStatusCode
    }

    /**
     * Helper function to update target error tracking in the job info object
     */
    val updateFailedJobAndTarget: (String, Int, StateBase) -> Unit = { systemId, httpStatus, state ->
        val errorState = when (state) {
            // None is matched by equality rather than with is, and it maps to the notStarted name.
            None -> StateNames.notStarted
            is Complete -> StateNames.complete
            is NotStarted -> StateNames.notStarted
            is RetrievingSourceConfig -> StateNames.retrievingSourceConfig
            is EvaluateBatchData -> StateNames.evaluateBatchData
            is InitiatingReplication -> StateNames.initiatingReplictaion
            is MonitoringReplication -> StateNames.monitoringReplication
            is Suspending -> StateNames.suspending
            is GatheringResults -> StateNames.gatheringResults
            is WritingLogs -> StateNames.writingLogs
        }
        jobInfo.lastPollTime = System.currentTimeMillis()
        validTargetIds.remove(systemId)
        jobInfo.failedTargetIds.add(systemId)
        jobInfo.failedTargetHttpStatus[systemId] = Pair(httpStatus, errorState)
        jobInfo.systemFailureCount++
        targetPercents[systemId] = 100
    }

    /**
     * Helper function to extract the result body from a job step result
     */
    val bodyData: (JobStepStatus) -> String = { jobStatus ->
        (jobStatus as HttpJobStepStatus).stepResult.httpReturnBody
    }

    /**
     * Helper function to extract a JobInfo object from a job step result
     */
    val parseJobInfo: (JobStepStatus) -> Pair<String, JobInfo> = { record ->
        var bodyData = bodyData(record)

        var jobInfo = JobInfo()
        var failed = false
        if (bodyData.isEmpty()) {
            // An empty body becomes "{}", which parses to a JobInfo with no id and is therefore
            // marked undefined below.
            bodyData = "{}"
        }

        try {
            jobInfo = ObjectMapperFactory.getObjectMapper().readValue(bodyData, JobInfo::class.java)
        } catch (e: Exception) {
            // Any deserialization error is logged and not rethrown; the caller gets the undefined
            // sentinel instead.
            log.error("Failed to deserialize JobInfo object", e)
            failed = true
        }

        if (failed || jobInfo.id == null) {
            // Callers can recognise unusable results by comparing the id with undefinedJobInfo.
            jobInfo = JobInfo().apply {
                // Mark the job info as undefined
                id = undefinedJobInfo
            }
        }

        Pair(record.systemID, jobInfo)
    }

    /**
     * Helper function to extract complete status from a result stream step
     */
    val calculateCompleteState: (JobStepStatus) -> Triple<String, Int, JobState> = { jobStatus ->
        val bodyData = bodyData(jobStatus)
        var pctComplete = 100
        val completeStatus: JobState
        var status: SystemConfigStatus? = null

        if (bodyData.isEmpty()) {
            // An empty body is treated as a failed job at 100 percent.
            completeStatus = JobState.failed
        } else {
            // Parse errors are not caught here, so a malformed body propagates out to the running
            // state.
            status = ObjectMapperFactory.getObjectMapper().readValue(bodyData, SystemConfigStatus::class.java)
            pctComplete = status?.job?.percentComplete ?: 0
            // For example, a body with percentComplete 40 that is still in progress yields (id,
            // 40, running); the same body no longer in progress yields (id, 100, completed).
            completeStatus = if (status.isOperationInProgress) JobState.running else JobState.completed
        }

        when (completeStatus) {
            // Terminal states are forced to 100 percent whatever the body reported.
            JobState.completed -> pctComplete = 100
            JobState.failed -> pctComplete = 100
            JobState.canceled -> pctComplete = 100
            else -> {
                // We got % complete from the job status
            }
        }

        Triple(jobStatus.systemID, pctComplete, completeStatus)
    }

    /**
     * Helper function to update job state information
     */
    val updateJobGlobalState: (String, Int, JobState) -> Unit = { systemId, pctComplete, state ->
        when (state) {
            // Only completed removes the system from incompleteTargetIds; running or failed
            // results leave it there for further polling.
            JobState.completed -> {
                // This system has completed its job
                incompleteTargetIds.remove(systemId)
            }
            else -> {
                // Any other state requires more polling for this system
            }
        }

        targetPercents[systemId] = pctComplete
        jobInfo.percentComplete = targetPercents.values.sum() / targetPercents.size
        if (incompleteTargetIds.size == 0) {
            // Once every target has completed, the job moves on to gathering log status.
            jobInfo.currentState = SysReplJobState.gatheringLogStatus
        }
    }

    /**
     * Check for job complete state
     */
    fun isComplete(): StateBase? =
        if (jobInfo.currentState == SysReplJobState.complete) Complete("") else null

    /**
     * Poll the batch service until the batch reaches a done state or the timeout expires
     */
    suspend fun monitorBatch(batchId: Long, timeoutMillis: Int, loopDelay: Long): BatchStatus {
        // This local startTime shadows the field and times only this monitoring call.
        val startTime = System.currentTimeMillis()
        var batch: BatchStatus? = null
        val doneStates = listOf(JobStateEnum.cancelled, JobStateEnum.complete)

        while (true) {
            // The delay comes before the first poll, so a batch is never checked immediately after
            // it starts.
            delay(loopDelay)

            batch = BatchService.getBatchStatus(batchId)

            if (batch == null) {
                log.error("No Batch Status available for batchId: {}", batchId)
                // A missing batch status ends monitoring at once with reason missingBatchData.
                throw ReplicationServiceException(reason = Reason.missingBatchData)
            }

            // If in a completed/cancelled state the job is finished so we're done
            if (batch.batchState !in doneStates) {
                // Any other condition requires checking to see if more polling is necessary
                if ((System.currentTimeMillis() - startTime) > timeoutMillis) {
                    log.debug("Replication job timed out after {}ms", timeoutMillis)
                    throw ReplicationServiceException(reason = Reason.timeoutWaitingForBatchOpCompletion)
                }
            } else {
                break
            }
        }

        // batch is non-null here because a null status throws inside the loop.
        when (batch!!.batchState) {
            JobStateEnum.notStarted,
            JobStateEnum.starting,
            JobStateEnum.running -> {
                log.debug(
                    "System replication illegal batch state found during system replication {}, batchID {}",
                    batch.batchState, batchId
                )
                throw ReplicationServiceException(reason = Reason.illegalBatchOpStateDetected)
            }
            JobStateEnum.cancelled -> {
                log.debug("System replication batch cancelled batchId {} ", batchId)
                // A cancelled batch surfaces as a ReplicationServiceException with reason
                // cancelled instead of a return value.
                throw ReplicationServiceException(reason = Reason.cancelled)
            }
            else -> {
                // Any other done state, which is complete, is returned to the caller.
                log.trace("Successful retrieve of batch data for batchId: {}", batchId)
            }
        }

        return batch
    }

    /**
     * Helper to send the current job status over the channel
     */
    internal suspend fun updateJobState() {
        // Elapsed time is measured from the field startTime; send suspends until the channel
        // accepts the value.
        jobInfo.elapsedTime =  System.currentTimeMillis() - startTime
        channel.send(jobInfo)
    }

    /**
     * Builds a single-retry HTTP job for one of the four retrieval or cancel selectors; any other
     * selector throws unexpectedError.
     */
    fun buildRetrievalJobConfig(apiType: ReplicationApiSelector): JobConfig {
        val baseUrl: String
        val verb: HttpVerb
        val systemIds: List<String>
        val jobName: String

        when (apiType) {
            ReplicationApiSelector.retrieveSystemConfig -> {
                // Only the source system is queried for its configuration; every other selector
                // targets the remaining validTargetIds.
                systemIds = mutableListOf(jobInfo.sourceSystemId)
                verb = HttpVerb.get
                baseUrl = this.baseUrl
                jobName = "Retrieve System Configuration"
            }
            ReplicationApiSelector.retrieveJobStatus -> {
                verb = HttpVerb.get
                // Passes the validTargetIds list itself, so systems already marked failed are left
                // out.
                systemIds = validTargetIds
                baseUrl = "${this.baseUrl}/status"
                jobName = "Retrieve Job Status"
            }
            ReplicationApiSelector.retrieveJobDetailResults -> {
                verb = HttpVerb.get
                systemIds = validTargetIds
                // Queries the detailed results of this job's id on each target.
                baseUrl = "${this.baseUrl}/job/${jobInfo.jobId}"
                jobName = "Retrieve Job Status"
            }
            ReplicationApiSelector.cancelJob -> {
                verb = HttpVerb.delete
                systemIds = validTargetIds
                baseUrl = this.baseUrl
                jobName = "Cancel Job"
            }
            else -> {
                throw ReplicationServiceException(
                    "Illegal API request: ${apiType.name}",
                    ExceptionTypes.unexpectedError
                )
            }
        }

        // Initialize job
        val deviceMgrInstance = DeviceManagerFactory.getInstance()
        val devMgr = deviceMgrInstance.deviceManager
        // Uses one retry and the 45-second timeout, and the URLs are checked against the device
        // manager before the job is built.
        return HttpJobBuilder()
            .newJob()
            .setJobType(verb)
            .setNumberRetries(1)
            .setTimeout(OPERATION_TIMEOUT / 1000)
            .setSystemIds(systemIds)
            .setUrl(baseUrl)
            .setJobName(jobName)
            .setUserId(user)
            .setRoles(roles)
            .validateUrls(devMgr)
            .build()
    }

    /**
     * Parses the JSON object into a map, sets the jobId key and writes it back, for example
     * {"a":1} becomes {"a":1,"jobId":"<jobId>"}; on any failure, including non-object JSON, the
     * input is returned unchanged.
     */
    fun pokeJobId(batchConfig: String): String {
        var body: String

        try {
            val mapper = ObjectMapperFactory.getObjectMapper()
            val map = mutableMapOf<String, Any>()
            val config: MutableMap<String, Any> = mapper.readValue(batchConfig, map.javaClass)

            config[jobIdKey] = jobId

            body = mapper.writeValueAsString(config)
        } catch (e: Exception) {
            this.log.error("Unable to read SystemConfig into a map", e)
            body = batchConfig
        }

        return body
    }

    fun buildConfigureJob(document: String): JobConfig {
        val separator = "&applyElements="
        // For elements [X, Y] the fold yields "&applyElements=X&applyElements=Y".
        var elements = jobInfo.applyElements.fold(""){ acc, config ->
            return@fold "$acc$separator$config"
        }

        // Initialize job
        val deviceMgrInstance = DeviceManagerFactory.getInstance()
        val devMgr = deviceMgrInstance.deviceManager

        var url = baseUrl
        if (elements.isNotEmpty()) {
            // Lop off the leading '&'
            elements = elements.substring(1)
            url += "?$elements"
        }

        // POSTs the given document to every target that has not failed, with one retry and the
        // 45-second timeout.
        return HttpJobBuilder()
            .newJob()
            .setJobType(HttpVerb.post)
            .setNumberRetries(1)
            .setTimeout(OPERATION_TIMEOUT / 1000)
            .setUrl(url)
            .setUserId(user)
            .setRoles(roles)
            .setBodyPayload(document)
            .setJobName("Initiate System Replication")
            .setSystemIds(validTargetIds)
            .validateUrls(devMgr)
            .build()
    }

    /**
     * Maps any given job rather than this.jobInfo, and reuses its stored percentComplete and
     * elapsedTime instead of recomputing them.
     */
    fun buildParentResponseData(job: SysReplJobInfo): SystemReplicationResponseData {
        // Initialize job
        val deviceMgrInstance = DeviceManagerFactory.getInstance()
        val devMgr = deviceMgrInstance.deviceManager

        // Unlike mapJobToResponseData, notStarted, monitoringReplication and gatheringLogStatus
        // are reported as complete here.
        val systemState = when (job.currentState) {
            SysReplJobState.notStarted -> SystemReplicationState.complete
            SysReplJobState.running -> SystemReplicationState.running
            SysReplJobState.monitoringReplication -> SystemReplicationState.complete
            SysReplJobState.gatheringLogStatus -> SystemReplicationState.complete
            SysReplJobState.complete -> SystemReplicationState.complete
            SysReplJobState.timeout -> SystemReplicationState.timeout
            SysReplJobState.cancel -> SystemReplicationState.cancelled
            SysReplJobState.error -> SystemReplicationState.failed
        }

        return SystemReplicationResponseData().also {
            it.jobId = job.jobId
            it.sourceSystemId = job.sourceSystemId
            val device = devMgr.getDevice(job.sourceSystemId)
            it.sourceSystemName = device?.name ?: "unknown"
            it.targetSystemIds = job.targetSystemIds
            it.state = systemState
            it.percentComplete = job.percentComplete
            it.systemFailureCount = job.systemFailureCount
            it.startTime = Date(job.startTime)
            it.elapsedTime = job.elapsedTime
            it.sourceDocument = job.inputDocument
            it.configTypes = job.applyElements
        }
    }

    /**
     * Helper function to map a failure entry from a job step error
     */
    val mapFailureEntryFromJobStep: (String, JobStep) -> SystemReplicationFailureEntry =
        { systemId, jobStep ->
            val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
            SystemReplicationFailureEntry().apply {
                // Copies the step's timing, sequence, type, object and error fields; the text
                // fields are left empty.
                this.startTime = jobStep.startTime
                this.systemId = systemId

                val device = deviceMgr.getDevice(systemId)
                // Falls back to "unknown" when the device manager has no entry for the system.
                this.systemName = device?.name ?: "unknown"
                this.sequenceNum = jobStep.sequenceNumber
                this.jobStepType = jobStep.type
                this.jobStepTypeText = ""
                this.stepDuration = jobStep.durationMs
                this.objectName = jobStep.objectName
                this.statusDesc = ""
                this.statusCode = jobStep.errorCode
                this.statusCodeSource = jobStep.errorType
            }
        }

    /**
     * Helper function to map a failure entry from a failed http status when there are no
     * job steps to return a failure entry from
     */
    val mapFailureEntryFromFailedHttp: (String, Pair<Int, StateNames>) -> SystemReplicationFailureEntry =
        { systemId, statusAndState ->
            val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
            SystemReplicationFailureEntry().apply {
                // Builds a synthetic entry stamped with the job's start time, because there is no
                // step to take it from.
                this.startTime = Date(jobInfo.startTime)
                this.systemId = systemId

                val device = deviceMgr.getDevice(systemId)
                this.systemName = device?.name ?: "unknown"
                this.sequenceNum = 0
                this.jobStepType = JobStepType.undefinedStep
                this.jobStepTypeText = ""
                this.stepDuration = 0L
                // The object name carries the state where the failure was recorded; for example
                // Pair(404, StateNames.monitoringReplication) gives objectName
                // "monitoringReplication" and statusCode "404".
                this.objectName = statusAndState.second.name
                this.statusDesc = ""
                this.statusCode = statusAndState.first.toString()
                // Marks the code as an HTTP status rather than a job-step error code.
                this.statusCodeSource = JobStepErrorType.http
            }
        }
}
