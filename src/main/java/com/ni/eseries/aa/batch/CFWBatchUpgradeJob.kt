/*
 * Runs one batch upgrade of firmware and NVSRAM files over a set of storage systems as a coroutine
 * state machine. launchJob starts runStateMachine, which executes CFWBatchUpgradeJobStep objects
 * until the job state is no longer in progress. The build*JobConfig methods describe HTTP jobs
 * aimed only at systems still in progress, and monitorBatch polls a batch by id until it finishes.
 * Per-system results are written into the shared jobInfo under its mutex, and each update pushes
 * jobInfo through the channel. The nested status handlers change how wait-for-reboot and
 * activation requests treat responses and connection errors.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.CFWBatchUpgradeMessageType
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator
import com.ni.eseries.aa.devicemgt.model.events.CFWBatchUpgradeChangeEvent
import com.ni.eseries.aa.devicemgt.model.events.EventType
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.AboutResponse
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeResponse
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeStatusDetail

import devmgr.api.symbol.ControllerStatus

import java.net.SocketTimeoutException
import java.util.Date
import java.util.Optional
import java.util.logging.Level

import javax.ws.rs.core.MultivaluedHashMap

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.withLock

import org.apache.http.ConnectionClosedException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds one job's mutable state in jobInfo, which is shared with whoever receives from channel.
 * Every HTTP job it builds carries user and roles.
 */
class CFWBatchUpgradeJob(val jobInfo: CFWBatchUpgradeJobInfo, val channel: Channel<CFWBatchUpgradeJobInfo>, val user: String, val roles: List<String>) {

    // Timeouts
    val HEALTH_CHECK_BATCH_TIMEOUT = 900000
    /**
     * Pairs of BATCH and REQUEST limits per phase. monitorBatch compares its timeoutMillis against
     * milliseconds, so a BATCH value passed to it, such as 900000, allows 15 minutes of polling.
     */
    val HEALTH_CHECK_REQUEST_TIMEOUT = 600

    val FILE_TRANSFER_BATCH_TIMEOUT = 600000
    val FILE_TRANSFER_REQUEST_TIMEOUT = 300


    val PRE_ACTIVATION_BATCH_TIMEOUT = 80000
    val PRE_ACTIVATION_REQUEST_TIMEOUT = 40

    val ACTIVATION_BATCH_TIMEOUT = 80000
    val ACTIVATION_REQUEST_TIMEOUT = 40

    val WAIT_FOR_REBOOT_BATCH_TIMEOUT = 900000
    val WAIT_FOR_REBOOT_REQUEST_TIMEOUT = 10

    /**
     * Sleep in milliseconds before each batch status poll in monitorBatch. With an 80000 limit
     * this allows about 160 polls.
     */
    val BATCH_MONITOR_LOOP_DELAY: Long = 500

    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * Wall-clock milliseconds recorded by launchJob. updateJobCache measures jobInfo.elapsedTime
     * from it, so it stays 0 until the job is launched.
     */
    var startTime: Long = 0

    // Sets the terminal state, records the job and closes its channel once its coroutine has finished
    val coroutineCompletion: (Throwable?) -> Unit = CFWBatchUpgradeJobCompletionHandler(this)

    /**
     * Sends the start event before the coroutine exists, so listeners see the start before any
     * step runs. The jobId is returned at once while the work continues on the executor.
     */
    fun launchJob(executor: CoroutineExecutor): String {
        startTime = System.currentTimeMillis()
        sendChangeEvent(EventType.cfwBatchUpgradeStartEvent)
        jobInfo.kJob = executor.launch(executor.context) { runStateMachine(executor) }
        // invokeOnCompletion still runs the handler if the job has already finished by the time it
        // is registered, so a step that ends instantly is still recorded.
        jobInfo.kJob.invokeOnCompletion(coroutineCompletion)
        return jobInfo.jobId
    }


    suspend fun runStateMachine(executor: CoroutineExecutor) {
        var currentState: CFWBatchUpgradeJobStep.Base = CFWBatchUpgradeJobStep.NotStarted(this)
        // Each pass executes the current step, asks it for its successor and copies the
        // successor's state into the cache. The loop stops when a step reports a state that is not
        // in progress.
        while (currentState.jobState.inprogress) {
            currentState.execute(executor)
            currentState = currentState.nextState()

            // update job cache with results from execution
            updateJobCache(currentState.jobState)
        }
    }

    private fun mapJobToResponseData(): CFWBatchUpgradeResponse {
        val currentTime = System.currentTimeMillis()
        // A job whose startTime was never set reports the current time as its start and an elapsed
        // time of 0.
        val calcStartTime = if (jobInfo.startTime == 0L) currentTime else jobInfo.startTime
        return CFWBatchUpgradeResponse().apply {
            jobId = jobInfo.jobId
            systemInfos = jobInfo.systemInfos
            status = jobInfo.currentState.responseState
            systemFailureCount = jobInfo.systemFailureCount
            startTime = Date(calcStartTime)
            elapsedTime = currentTime - calcStartTime
            firmwareFilename = if (jobInfo.firmwareFile.isPresent) jobInfo.firmwareFile.get().name else ""
            nvsramFilename = if (jobInfo.nvsramFile.isPresent) jobInfo.nvsramFile.get().name else ""
        }
    }

    internal fun sendChangeEvent(eventType: EventType) {
        // Builds the event from the same snapshot the REST response uses, so the event's jobState
        // matches the response status name.
        val respData = mapJobToResponseData()
        val cfwBatchUpgradeCompleteEvent = CFWBatchUpgradeChangeEvent(eventType).apply {
            jobId = jobInfo.jobId
            jobState = respData.status.name
            totalSystems = jobInfo.systemStates.size
            failedSystems = jobInfo.systemFailureCount
            isActivate = jobInfo.activate
            firmwareFilename = if (jobInfo.firmwareFile.isPresent) jobInfo.firmwareFile.get().name else ""
            nvsramFilename = if (jobInfo.nvsramFile.isPresent) jobInfo.nvsramFile.get().name else ""
        }
        EventGenerator.generateCfwBatchUpdateEvent(cfwBatchUpgradeCompleteEvent)
    }


    /**
     * Cancellation is honoured only while the job is in progress. Empty means systems are still
     * running and the caller keeps going. With no systems at all, the count is 0 and Complete is
     * returned immediately.
     */
    suspend fun isComplete(): Optional<CFWBatchUpgradeJobStep.Base> {
        if (jobInfo.currentState.inprogress && jobInfo.jobControl.cancel) {
            logger.info("CFW batch upgrade cancelled, jobId: {}", jobInfo.jobId)
            setJobTerminalState(CFWBatchUpgradeJobState.cancelled)
        }

        // Counts systems that are still in progress after any cancellation above has rewritten
        // their state.
        val statesInProgress = jobInfo.systemStates.count { it.value.currentJobState.inprogress }
        return if (statesInProgress == 0) {
            logger.info("CFW batch upgrade has no more in-progress systems, jobId: {}", jobInfo.jobId)
            Optional.of(CFWBatchUpgradeJobStep.Complete())
        } else {
            Optional.empty()
        }
    }

    /**
     * Applies a job-wide end state to every system still in progress. Systems that already failed
     * keep their own error and final phase.
     */
    internal suspend fun setJobTerminalState(jobState: CFWBatchUpgradeJobState, errorType: CFWBatchUpgradeErrorType = CFWBatchUpgradeErrorType.none, errorParams: String = "") {
        jobInfo.mutex.withLock {
            jobInfo.currentState = jobState

            jobInfo.systemStates.forEach { entry ->
                val systemState = entry.value
                if (systemState.currentJobState.inprogress) {
                    // For any end other than complete, finalJobState keeps the phase the system
                    // was in when it stopped, so reports can show where it halted. A complete end
                    // leaves finalJobState untouched.
                    if (jobState != CFWBatchUpgradeJobState.complete) {
                        systemState.finalJobState = systemState.currentJobState
                    }
                    systemState.currentJobState = jobState
                    systemState.errorType = errorType
                    systemState.errorParams = errorParams
                }
            }
        }
    }

    /**
     * Moves one system to the state its step reached. An unknown systemId, or a system no longer
     * in progress, is ignored, but the channel update is still sent.
     */
    suspend fun updateCompletedJobStep(systemId: String, jobState: CFWBatchUpgradeJobState) {
        jobInfo.mutex.withLock {
            val systemState = jobInfo.systemStates[systemId]
            if (systemState != null && systemState.currentJobState.inprogress) {
                systemState.currentJobState = jobState
            }
        }
        sendJobInfo()
    }

    suspend fun updateFailedJobStep(systemId: String, stepStatus: HttpJobStepStatus) {
        // map HTTP results to an error type
        val errorType = when (stepStatus.jobStepResultStatus) {
            // Statuses that are not failures map to none. An example is success, which yields an
            // empty errorParams. A timeout becomes connectionTimeout and carries the HTTP body as
            // its parameters.
            JobStepState.notStarted, JobStepState.inProgress, JobStepState.success -> CFWBatchUpgradeErrorType.none
            JobStepState.failed -> CFWBatchUpgradeErrorType.communicationsError
            JobStepState.cancelled -> CFWBatchUpgradeErrorType.batchCancelled
            JobStepState.timeout -> CFWBatchUpgradeErrorType.connectionTimeout
            JobStepState.connectFailed -> CFWBatchUpgradeErrorType.connectionError
        }
        val errorParams = if (errorType != CFWBatchUpgradeErrorType.none) stepStatus.stepResult.httpReturnBody else ""

        updateFailedJobStep(systemId, errorType, errorParams)
    }

    /**
     * Marks one system failed and records the phase it failed in. Because only in-progress systems
     * are changed, a system already out of progress is not counted again in systemFailureCount.
     */
    suspend fun updateFailedJobStep(systemId: String, errorType: CFWBatchUpgradeErrorType, errorParams: String = "") {
        jobInfo.mutex.withLock {
            val systemState = jobInfo.systemStates[systemId]
            if (systemState != null && systemState.currentJobState.inprogress) {
                systemState.apply {
                    finalJobState = currentJobState
                    currentJobState = CFWBatchUpgradeJobState.failed
                    this.errorType = errorType
                    this.errorParams = errorParams
                    jobInfo.systemFailureCount++
                }
            }
        }
        // The channel update happens after the mutex is released, so receivers are not served
        // while the lock is held.
        sendJobInfo()
    }

    /**
     * Polls the batch every BATCH_MONITOR_LOOP_DELAY until it is cancelled or complete. Missing
     * status data, a timeout or a cancelled batch all throw CFWBatchUpgradeException with a
     * matching error type. Only a completed batch returns its status.
     */
    suspend fun monitorBatch(batchId: Long, timeoutMillis: Int): BatchStatus {

        var batchStatus: BatchStatus? = null

        val timeCheckStart = System.currentTimeMillis()

        val doneStates = listOf(JobStateEnum.cancelled, JobStateEnum.complete)

        while (true) {
            delay(BATCH_MONITOR_LOOP_DELAY)
            // The status is fetched before the timeout check, so a batch that finishes on the same
            // poll that crosses the limit is still treated as done.
            batchStatus = BatchService.getBatchStatus(batchId)
            if (batchStatus == null) {
                logger.error("No Batch Status available for batchId: {}", batchId)
                throw CFWBatchUpgradeException(errorType = CFWBatchUpgradeErrorType.missingBatchData)
            } else if (doneStates.contains(batchStatus.batchState)) {
                logger.info("monitorBatch in done state: {}", batchStatus.batchState)
                break
            }

            // The timer starts before the first delay. For example, with timeoutMillis 80000 the
            // exception is thrown on the first poll taken more than 80 s after entry.
            val elapsedTime = System.currentTimeMillis() - timeCheckStart
            if (elapsedTime > timeoutMillis) {
                logger.debug("CFW batch job timed out after {}ms", timeoutMillis)
                throw CFWBatchUpgradeException(errorType = CFWBatchUpgradeErrorType.batchTimeout)
            }
        }

        // The loop above exits only by break on a done state or by throwing, so batchStatus is set
        // here.
        val state = batchStatus!!.batchState
        when (state) {
            JobStateEnum.notStarted, JobStateEnum.starting, JobStateEnum.running -> {
                logger.error("CFW batch illegal batch state, batchID: {}, state: {}", batchId, state)
                throw CFWBatchUpgradeException(errorParams = state.name,
                        errorType = CFWBatchUpgradeErrorType.illegalBatchOpStateDetected)
            }
            JobStateEnum.cancelled -> {
                logger.info("CFW batch cancelled, batchId: {}", batchId)
                throw CFWBatchUpgradeException(errorType = CFWBatchUpgradeErrorType.batchCancelled)
            }
            JobStateEnum.complete -> {
                logger.info("CFW batch completed, batchId: {}", batchId)
            }
        }

        logger.info("Successful retrieve of batch status, batchId: {}", batchId)
        return batchStatus
    }

    /**
     * Copies the state machine's current state onto the job and onto each in-progress system.
     * stepStartTime resets only when a system actually moves to a new state, so repeated calls
     * with the same state keep the original step start.
     */
    internal suspend fun updateJobCache(jobState: CFWBatchUpgradeJobState) {
        val currTime = System.currentTimeMillis()
        jobInfo.mutex.withLock {
            jobInfo.currentState = jobState
            jobInfo.systemStates.forEach { entry ->
                val systemState = entry.value
                if (systemState.currentJobState.inprogress && systemState.currentJobState != jobState) {
                    systemState.apply {
                        stepStartTime = currTime
                        currentJobState = jobState
                    }
                }
            }
            // Elapsed time is measured from the startTime set by launchJob, not from
            // jobInfo.startTime.
            jobInfo.elapsedTime = currTime - startTime
        }

        sendJobInfo()
    }


    /**
     * Keys of systems still in progress. Every job config built below targets only these systems,
     * so failed or finished systems are skipped in later phases.
     */
    private fun validSystemIds(): List<String> {
        return jobInfo.systemStates.filter { it.value.currentJobState.inprogress }.map { it.key }
    }

    /**
     * Serialises the full response, including per-system details, to JSON and sends it to the
     * network logger under the job's logger context.
     */
    internal fun writeLog() {
        try {
            val response = buildCFWBatchUpgradeResponse(jobInfo)

            val objMapper = ObjectMapperFactory.getObjectMapper()
            val logData = objMapper.writeValueAsString(response)

            // This local logger shadows the class field only inside the try block. The catch block
            // below uses the slf4j field.
            val logger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.cfwBatchUpgradeLogger)

            logger.setIdAndContext("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", jobInfo.loggerContext)
            logger.log(Level.ALL, CFWBatchUpgradeMessageType.CFW_BATCH_UPGRADE_LOG.name, logData)
        } catch (ex: Throwable) {
            // Any failure, including serialisation, is logged by exception class name only and is
            // not rethrown, so logging cannot end the job.
            logger.warn("Error logging CFW batch upgrade record: {}", ex.javaClass.name)
        }

    }

    /**
     * Uses a non-suspending trySend. A full or closed channel drops this update instead of
     * blocking the job. Each send passes the same mutable jobInfo object, so a receiver reads its
     * contents as they are at read time.
     */
    internal suspend fun sendJobInfo() {
        logger.info("Sending jobInfo through channel, currentState: {}", jobInfo.currentState)
        if (channel.isClosedForSend) {
            logger.warn("Job channel is closed for send, jobId: {}", jobInfo.jobId)
        } else {
            val offerStatus = channel.trySend(jobInfo).isSuccess
            if (!offerStatus) {
                logger.info("Job channel is full, currentState: {}", jobInfo.currentState)
            }
        }
    }

    /**
     * POSTs a health check to every in-progress system with one retry. The {system-id} placeholder
     * in the URL is filled per system by the job machinery.
     */
    fun buildHealthCheckJobConfig(): JobConfig {
        val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
        return HttpJobBuilder().newJob()
                .setJobType(HttpVerb.post)
                .setNumberRetries(1)
                .setTimeout(HEALTH_CHECK_REQUEST_TIMEOUT)
                .setSystemIds(validSystemIds().toMutableList())
                .setUrl("/devmgr/v2/storage-systems/{system-id}/health-check")
                .setJobName("Health Check")
                .setUserId(user)
                .setRoles(roles)
                .validateUrls(deviceMgr)
                .build()
    }

    /**
     * Selects systems whose controller in the given slot is optimal or degraded. A system with no
     * device, graph or matching controller is left out. Empty is returned when no system
     * qualifies, so the caller can skip the request.
     */
    fun buildDataCollectionJobConfig(controllerId: ControllerId): Optional<JobConfig> {
        val availableStatuses = listOf(ControllerStatus.optimal, ControllerStatus.degraded)
        val deviceMgr = DeviceManagerFactory.getInstance().deviceManager

        val systemIds = validSystemIds().mapNotNull { systemId ->
            val controllers = deviceMgr.getDevice(systemId)?.graph?.controller
            if (controllers?.any { it.physicalLocation.slot == controllerId.slot && it.status in availableStatuses } == true) {
                systemId
            } else {
                null
            }
        }

        if (systemIds.isEmpty()) {
            return Optional.empty()
        } else {
            val headers = MultivaluedHashMap<String, Any>()
            headers.add("Accept", "application/json")

            return Optional.of(HttpJobBuilder().newJob()
                    .setJobType(HttpVerb.get)
                    .setControllerId(controllerId.alias)
                    .setNumberRetries(1)
                    .setTimeout(PRE_ACTIVATION_REQUEST_TIMEOUT)
                    .setSystemIds(systemIds.toMutableList())
                    .setUrl("/devmgr/utils/about")
                    .setInputHeaders(headers)
                    .setJobName("Pre-activation")
                    .setUserId(user)
                    .setRoles(roles)
                    .validateUrls(deviceMgr)
                    .build())
        }
    }

    /**
     * The upload goes to all in-progress systems with whichever files are present.
     */
    fun buildFileTransferJobConfig(): JobConfig {
        val staged = !jobInfo.activate
        var nvsram = false

        // The NVSRAM part is added before the firmware part. For example, when activate is true
        // and only an NVSRAM file is present, the URL ends staged=false&nvsram=true and the body
        // holds just nvsramimage.
        val body = MultipartFormBody().apply {
            if (jobInfo.nvsramFile.isPresent) {
                addFileData("nvsramimage", jobInfo.nvsramFile.get())
                nvsram = true
            }
            if (jobInfo.firmwareFile.isPresent) {
                addFileData("veosimage", jobInfo.firmwareFile.get())
            }
        }

        val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
        // If not activating, treat file transfer like a restful operation w/no controller ID.
        return HttpJobBuilder().newJob()
                .setJobType(HttpVerb.post)
                .setNumberRetries(1)
                .setTimeout(FILE_TRANSFER_REQUEST_TIMEOUT)
                .setSystemIds(validSystemIds().toMutableList())
                .setUrl("/devmgr/v2/firmware/embedded-firmware?staged=$staged&nvsram=$nvsram")
                .setBodyPayload(body)
                .setJobName("File Transfer")
                .setUserId(user)
                .setRoles(roles).also {
                    // When activating, the upload targets controller slot A and uses
                    // ActivationStatusHandler, so a dropped connection or socket timeout is
                    // recorded as success.
                    if (jobInfo.activate) it.setControllerId(ControllerId.slotA.alias).setStatusHandlerFactory { ActivationStatusHandler() }
                }
                .validateUrls(deviceMgr)
                .build()
    }

    /**
     * Activates on slot A of each in-progress system. ActivationStatusHandler turns a closed
     * connection or socket timeout into a 204 success.
     */
    fun buildActivationJobConfig(): JobConfig {
        val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
        return HttpJobBuilder().newJob()
                .setJobType(HttpVerb.post)
                .setControllerId(ControllerId.slotA.alias)
                .setNumberRetries(1)
                .setStatusHandlerFactory { ActivationStatusHandler() }
                .setTimeout(ACTIVATION_REQUEST_TIMEOUT)
                .setSystemIds(validSystemIds().toMutableList())
                .setUrl("/devmgr/v2/firmware/embedded-firmware/activate")
                .setJobName("Activation")
                .setUserId(user)
                .setRoles(roles)
                .validateUrls(deviceMgr)
                .build()
    }

    /**
     * Returns null rather than a config when no system needs waiting, so the caller must check for
     * it.
     */
    fun buildWaitForRebootJobConfig(controllerId: ControllerId): JobConfig? {
        val deviceMgr = DeviceManagerFactory.getInstance().deviceManager
        val systemIds = validSystemIds().mapNotNull { systemId ->
            val systemState = jobInfo.systemStates[systemId]
            // A system is included only if a start timestamp was recorded for this controller and
            // waitForReboot is not false. A null waitForReboot still counts as waiting.
            if (systemState?.startTimestamps?.get(controllerId) == null
                    || (systemState.waitForReboot == false)) {
                null
            } else {
                systemId
            }
        }

        if (systemIds.isEmpty()) {
            return null
        } else {
            val headers = MultivaluedHashMap<String, Any>()
            headers.add("Accept", "application/json")

            // The factory makes a new handler per system, so each one keeps its own restarted flag
            // and compares against that system's recorded start timestamp for this controller.
            val statusHandlerFactory = { systemId: String ->
                WaitForRebootStatusHandler(controllerId, jobInfo.systemStates[systemId]!!.startTimestamps[controllerId]!!.toLong())
            }

            return HttpJobBuilder().newJob()
                    .setJobType(HttpVerb.get)
                    .setStatusHandlerFactory(statusHandlerFactory)
                    .setControllerId(controllerId.alias)
                    .setNumberRetries(1)
                    .setTimeout(WAIT_FOR_REBOOT_REQUEST_TIMEOUT)
                    .setSystemIds(systemIds.toMutableList())
                    .setUrl("/devmgr/utils/about")
                    .setInputHeaders(headers)
                    .setJobName("Wait-for-reboot")
                    .setUserId(user)
                    .setRoles(roles)
                    .validateUrls(deviceMgr)
                    .build()
        }
    }

    companion object {
        /**
         * Builds the REST and log view of a job from jobInfo alone. A device that is no longer
         * known yields a null systemName in its status entry.
         */
        fun buildCFWBatchUpgradeResponse(jobInfo: CFWBatchUpgradeJobInfo): CFWBatchUpgradeResponse {
            // While the job is in progress, elapsed time is computed live from jobInfo.startTime.
            // Once it has ended, the stored jobInfo.elapsedTime is reported.
            val elapsedTime = if (jobInfo.currentState.inprogress) System.currentTimeMillis() - jobInfo.startTime else jobInfo.elapsedTime
            return CFWBatchUpgradeResponse().apply {
                jobId = jobInfo.jobId
                systemInfos = jobInfo.systemInfos
                phase = jobInfo.currentState.responsePhase
                status = jobInfo.currentState.responseState
                systemFailureCount = jobInfo.systemFailureCount
                startTime = Date(jobInfo.startTime)
                this.elapsedTime = elapsedTime
                firmwareFilename = if (jobInfo.firmwareFile.isPresent) jobInfo.firmwareFile.get().name else ""
                nvsramFilename = if (jobInfo.nvsramFile.isPresent) jobInfo.nvsramFile.get().name else ""
                isActivate = jobInfo.activate

                val deviceManager = DeviceManagerFactory.getInstance().deviceManager
                jobInfo.systemStates.forEach { entry ->
                    val systemState = entry.value
                    addStatusEntriesItem(CFWBatchUpgradeStatusDetail().apply {
                        startTime = Date(systemState.stepStartTime)
                        systemId = systemState.systemId
                        systemName = deviceManager.getDevice(systemState.systemId)?.name
                        status = systemState.currentJobState.responseState
                        finalPhase = systemState.finalJobState.responsePhase
                        currentPhase = systemState.currentJobState.responsePhase
                        statusDesc = systemState.errorType.name
                        statusParams = systemState.errorParams
                    })
                }
            }
        }
    }

    /**
     * Polls the about endpoint until the controller reports a start timestamp different from
     * startTimestamp. It then checks the getSAData path once before completing. restarted records
     * that the new timestamp has been seen.
     */
    class WaitForRebootStatusHandler(val controllerId: ControllerId, val startTimestamp: Long) : JobStepStatusHandler() {

        val logger: Logger = LoggerFactory.getLogger(this::class.java)
        var restarted = false

        override suspend fun handleSuccess(status: JobStepStatus, retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>, HttpJobStepStatus, String, ProcessingStatus, Optional<String>>, processingStatus: ProcessingStatus): ProcessingStatus {
            status as HttpJobStepStatus
            val result = status.stepResult
            logger.info("handleSuccess, systemId: {}, controllerId: {}, restarted: {}, httpStatus: {}", status.systemID, controllerId, restarted, result.httpStatusCode)
            // Only a 200 with a non-empty body is parsed. Any other response waits 2 s and
            // retries.
            return if (result.httpStatusCode == 200 && result.httpReturnBody.isNotEmpty()) {
                if (!restarted) {
                    // The controller is operational again, but the restart timestamp has not changed.
                    val aboutResponse = ObjectMapperFactory.getObjectMapper().readValue(result.httpReturnBody, AboutResponse::class.java)
                    logger.info("handleSuccess, systemId: {}, controllerId: {}, previousTimestamp: {}, currentTimestamp: {}", status.systemID, controllerId, startTimestamp, aboutResponse.startTimestamp)
                    // An unchanged timestamp means the controller has not restarted yet, so the
                    // handler waits 5 s and polls again.
                    if (aboutResponse.startTimestamp == startTimestamp) {
                        retry(status, 5)
                    } else {
                        restarted = true
                        val url = retryStrategy.getPath(controllerId.alias)
                        if (url.isPresent) {
                            // After a restart, the same request is redirected from /utils/about to
                            // the getSAData path and retried after 1 s. Its next 200 with a body
                            // ends the wait, because restarted is now true.
                            retryStrategy.setPath(controllerId.alias, url.get().replace("/utils/about", "/v2/storage-systems/1/symbol/getSAData"))
                            retry(status, 1)
                        } else {
                            // No retry strategy URL available.
                            logger.info("Wait-for-reboot complete, systemId: {}, controllerId: {}", status.systemID, controllerId)
                            processingStatus
                        }
                    }
                } else {
                    logger.info("Wait-for-reboot complete, systemId: {}, controllerId: {}", status.systemID, controllerId)
                    processingStatus
                }
            } else {
                retry(status, 2)
            }
        }

        /**
         * Every error is retried after 5 s, whatever its cause, so connection failures while the
         * controller is down keep the wait going.
         */
        override suspend fun handleError(status: JobStepStatus, retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>, HttpJobStepStatus, String, ProcessingStatus, Optional<String>>, exception: Throwable, processingStatus: ProcessingStatus): ProcessingStatus {
            status as HttpJobStepStatus
            val cause = exception.cause ?: exception
            logger.info("handleError, systemId: {}, controllerId: {},  restarted: {}, exception: {}", status.systemID, controllerId, restarted, cause.javaClass.name)
            return retry(status, 5)
        }

        /**
         * Resets the retry counters and marks the step connectFailed so the job machinery runs it
         * again. It sleeps delaySeconds before returning. For example, a value of 5 gives a 5000
         * ms delay.
         */
        internal suspend fun retry(status: HttpJobStepStatus, delaySeconds: Long): ProcessingStatus {
            status.apply {
                retriesAttempted = 0
                retriesLeft = 1
                percentComplete = 0
                complete = false
                jobStepResultStatus = JobStepState.connectFailed
            }
            delay(delaySeconds * 1000)
            return ProcessingStatus.executionOtherError
        }
    }

    /**
     * Used for activation and activating uploads. It reinterprets a lost connection as a
     * successful request with no content.
     */
    class ActivationStatusHandler : JobStepStatusHandler() {

        val logger: Logger = LoggerFactory.getLogger(this::class.java)

        override suspend fun handleError(status: JobStepStatus, retryStrategy: StepPathStrategy<Map<ManagedPath.ControllerAlias, String>, HttpJobStepStatus, String, ProcessingStatus, Optional<String>>, exception: Throwable, processingStatus: ProcessingStatus): ProcessingStatus {
            status as HttpJobStepStatus
            // Checks the wrapped cause when there is one, so a closed connection wrapped in
            // another exception is still recognised.
            val cause = exception.cause ?: exception
            logger.info("handleError, status: {}, cause: {}", processingStatus.name, cause.javaClass.name)
            // A ConnectionClosedException or SocketTimeoutException completes the step as a 204
            // with an empty body. Any other error returns the processing status it was given,
            // unchanged.
            return if (cause is ConnectionClosedException || cause is SocketTimeoutException) {
                status.apply {
                    percentComplete = 100
                    complete = true
                    stepResult.apply {
                        httpStatusCode = 204
                        httpReturnBody = ""
                    }
                    jobStepResultStatus = JobStepState.success
                }
                ProcessingStatus.success
            } else {
                processingStatus
            }
        }
    }
}
