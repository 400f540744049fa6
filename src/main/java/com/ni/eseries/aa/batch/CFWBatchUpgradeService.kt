/*
 * Validates CFW batch upgrade requests, starts one job per request, and answers status and cancel
 * calls for those jobs. The job itself runs elsewhere on its own executor. It sends every update
 * through a conflated channel, and a receiver coroutine stores a snapshot of each update in
 * jobCache. Status reads come from that cache while a job is cached. Otherwise they come from the
 * network logger's JSON records, which are parsed back into responses. Each response is then
 * localized in place from a per-locale resource bundle before it is returned.
 */
package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalListener
import com.ni.eseries.aa.devicemgt.FirmwareManagementService
import com.ni.eseries.aa.devicemgt.StorageDevice
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.LocalizedLogMessage
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradePhase
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeRequest
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeResponse
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeState
import org.slf4j.LoggerFactory
import java.io.File
import java.text.MessageFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Optional
import java.util.PropertyResourceBundle
import java.util.ResourceBundle
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.sync.withLock

object CFWBatchUpgradeService {

    /**
     * Checked at the start of startCFWBatchUpgradeJob, so a request fails while this many cached
     * jobs are still in progress.
     */
    private const val MAX_INPROGRESS_BATCH_JOBS = 1

    private val firmwareManagementService: FirmwareManagementService = FirmwareManagementService.getInstance()
    private val logger = LoggerFactory.getLogger(CFWBatchUpgradeService::class.java)

    private val responseDataType = CFWBatchUpgradeResponse::class.java
    private const val resourceBundleName = "resources/logRecordStrings"
    /**
     * Keeps loaded bundles per locale so getResourceBundle loads each locale only once.
     */
    private val resourceMap = WeakHashMap<Locale, ResourceBundle>()

    /**
     * Holds snapshots, not live job objects. Entries expire 30 minutes after last access and at
     * most 30 are kept. Status and cancel calls only find a job while it is in here.
     */
    @JvmField
    @VisibleForTesting
    var jobCache: Cache<String, CFWBatchUpgradeJobInfo> =
            CacheBuilder.newBuilder()
                            .expireAfterAccess(30, TimeUnit.MINUTES)
                            .maximumSize(30)
                            .removalListener(RemovalListener<String, CFWBatchUpgradeJobInfo> {
                                                // Logs only; eviction does not stop a running job.
                                                logger.debug("Removing CFW batch cache entry, jobID: {}, cause: {}", it?.key, it?.cause)
                                            }).build()
    /**
     * Starts a background loop that lives as long as this object. Without it, expired entries
     * would only be purged as a side effect of other cache operations.
     */
    init {
        GlobalScope.launch { cleanupCache() }
    }

    /**
     * Every 60 seconds, forces the cache to do pending eviction work, which fires the removal
     * listener for expired entries.
     */
    private suspend fun cleanupCache() {
        while (true) {
            delay(60_000)
            jobCache.cleanUp()
        }
    }

    /**
     * Runs all validations before any state is created, so a rejected request leaves no cache
     * entry or coroutine behind. It is synchronized so two callers cannot both pass the
     * in-progress and overlap checks before either job is cached. Returns the new random job id.
     */
    @JvmStatic
    @Synchronized
    @ObsoleteCoroutinesApi
    fun startCFWBatchUpgradeJob(request: CFWBatchUpgradeRequest, user: String, roles: List<String>): String {
        // For example, with the limit of 1, a single cached job whose current state is in progress
        // rejects every new request.
        if (getInProgressJobs().size >= MAX_INPROGRESS_BATCH_JOBS)
            throw CFWBatchUpgradeException("Too many CFW batch jobs", ExceptionTypes.cfwBatchUpgradeTooManyJobs)

        if (request.systemInfos.isEmpty())
            throw CFWBatchUpgradeException("No system infos specified", ExceptionTypes.cfwBatchUpgradeMissingSystemIds)

        // A null or empty name passes here; only a named file missing from the firmware repository
        // is rejected.
        if (isFileInvalid(request.firmwareFile))
            throw CFWBatchUpgradeException("Invalid firmware file specified", ExceptionTypes.cfwBatchUpgradeInvalidFirmwareFile, CFWBatchUpgradeErrorType.none, request.firmwareFile)
        if (isFileInvalid(request.nvsramFile))
            throw CFWBatchUpgradeException("Invalid NVSRAM file specified", ExceptionTypes.cfwBatchUpgradeInvalidNvsramFile, CFWBatchUpgradeErrorType.none, request.nvsramFile)

        val firmwareFile = request.firmwareFile
        val nvsramFile   = request.nvsramFile

        // An NVSRAM file with no firmware file is only accepted when activation is requested.
        if ((firmwareFile.isNullOrEmpty() && !nvsramFile.isNullOrEmpty()) && !request.isActivate)
            throw CFWBatchUpgradeException("Invalid request, staging NVSRAM only", ExceptionTypes.cfwBatchUpgradeStagingNvsramOnly)

        // Neither file given means the request can only activate firmware that is already staged.
        val activateOnly = (firmwareFile.isNullOrEmpty() && nvsramFile.isNullOrEmpty())
        if (activateOnly && !request.isActivate)
            throw CFWBatchUpgradeException("Invalid request, no action specified", ExceptionTypes.cfwBatchUpgradeInvalidRequest)

        // Validate the System IDs and ensure they are known devices.
        val deviceManager = DeviceManagerFactory.getInstance().deviceManager
        val invalidIDs = ArrayList<String>()
        // Keyed by device id, so repeated system ids in the request collapse into one entry, and
        // insertion order follows the request.
        val systemMap = LinkedHashMap<String, StorageDevice>()

        for (systemInfo in request.systemInfos) {
            val device = deviceManager.getDevice(systemInfo.systemId)
            if (device == null) {
                invalidIDs.add(systemInfo.systemId)
            } else
                systemMap[device.id] = device
        }

        if (invalidIDs.isNotEmpty())
            throw CFWBatchUpgradeException("Invalid system Id specified", ExceptionTypes.cfwBatchUpgradeInvalidId, CFWBatchUpgradeErrorType.none, invalidIDs.joinToString(","))

        // If activating only, need to check if there is staged firmware on each selected device.
        if (activateOnly) {
            // A system counts as missing staged firmware when its graph, sa, or stagedFirmware is
            // null, or isStagedFwValid is false.
            val noStagedIDs = systemMap.filter {
                                val stagedFirmware = it.value.graph?.sa?.stagedFirmware
                                return@filter !(stagedFirmware?.isStagedFwValid ?: false)
                            }.keys.toList()
            if (noStagedIDs.isNotEmpty())
                throw CFWBatchUpgradeException("Systems missing staged firmware detected", ExceptionTypes.cfwBatchUpgradeMissingStagedFirmware, CFWBatchUpgradeErrorType.none, noStagedIDs.joinToString(","))
        }

        // if there is already an in-progress job, check if systems specified are already in use.
        val inProgress = getInProgressJobs()
        if (inProgress.isNotEmpty()) {
            // Rejects the request if any system in a running job's systemInfos is also in this
            // request.
            val dupSystems = inProgress.any { it -> it.systemInfos.any { si -> si.systemId in systemMap.keys } }
            if (dupSystems)
                throw CFWBatchUpgradeException("Overlapping system Id's detected", ExceptionTypes.cfwBatchUpgradeOverlappedSystems)
        }

        // initialize the state of the systems.
        val systemStates = LinkedHashMap<String, CFWBatchUpgradeSystemState>()
        for (s in systemMap.keys) {
            systemStates[s] = CFWBatchUpgradeSystemState(s)
        }

        // Create the job info record, add it to the cache and pass it to the watcher
        // to disperse and perform the requested operations on each system.
        val jobInfo = CFWBatchUpgradeJobInfo(UUID.randomUUID().toString(), startTime = System.currentTimeMillis(),
                                             systemInfos = request.systemInfos, systemStates = systemStates,
                                             firmwareFile = getRepositoryFile(request.firmwareFile), nvsramFile = getRepositoryFile(request.nvsramFile),
                                             activate = request.isActivate)

        if (!jobInfo.firmwareFile.isPresent && jobInfo.nvsramFile.isPresent) { // NVSRAM only: systems not yet on this version wait for a reboot
            val nvsramFile = jobInfo.nvsramFile.get()
            // The version comes from the file name; if none can be parsed, every waitForReboot
            // flag keeps its default.
            val versionStr = getNvsramVersion(nvsramFile)
            if (versionStr.isPresent) {
                logger.info("Installing NVSRAM version: {}", versionStr.get())
                systemMap.forEach { id, device ->
                    run { systemStates[id]?.waitForReboot = !isNvsramInstalled(device, versionStr.get()) }
                }
            }
        }

        // copyJobInfo suspends on the job's mutex, so this blocks the synchronized caller until
        // the first snapshot is cached. That makes the new job count as in progress before the
        // method returns.
        runBlocking {
            jobCache.put(jobInfo.jobId, copyJobInfo(jobInfo))
        }

        val coroutineContext = CoroutineExecutor("CfwBatchUpgrade")
        // Conflated: if the receiver falls behind, only the newest update is kept, so the cache
        // may skip intermediate states but ends with the latest one.
        val channel = Channel<CFWBatchUpgradeJobInfo>(Channel.CONFLATED)
        val job = CFWBatchUpgradeJob(jobInfo, channel, user, roles)

        // Cache a copy of every job info update received, until the channel is closed.
        val channelJob = coroutineContext.launch {
            // Stores a fresh snapshot for every update. The loop ends normally only when receive
            // throws because the channel was closed.
            try {
                while (true) {
                    val info = channel.receive()
                    jobCache.put(info.jobId, copyJobInfo(info))
                }
            }
            catch (e: ClosedReceiveChannelException) {
                // channel closed, the job has finished.
            }
        }

        // Runs on normal end, cancellation, or failure, so the executor is closed in all three
        // cases.
        channelJob.invokeOnCompletion { e ->
            run {
                if (e == null)
                    logger.info("Channel co-routine completed, cancelled: {}", channelJob.isCancelled)
                else
                    logger.info("Channel co-routine completed, exception: {}", e.javaClass.name)

                coroutineContext.close()
            }
        }

        // Launched after the receiver coroutine, so updates the job sends are already being
        // consumed.
        job.launchJob(coroutineContext)

        return jobInfo.jobId
    }

    /**
     * Returns at most one localized response: the newest entry found, or empty if nothing matches.
     */
    @JvmStatic
    fun getCFWUpgradeJobData(jobId: Optional<String>, locale: Locale): Optional<CFWBatchUpgradeResponse> {
        val objects = ArrayList<CFWBatchUpgradeResponse>()

        // With no id, a cached in-progress job is preferred. Otherwise the whole logged history is
        // read, and its last element, the latest by timestamp, is returned.
        if (!jobId.isPresent) {
            val jobs = getInProgressJobs()
            if (jobs.isNotEmpty()) {
                // list should only have one entry, but just get last one in the list.
                val jobInfo = jobs.last()
                objects.add(localizeCFWBatchUpgradeResponse(CFWBatchUpgradeJob.buildCFWBatchUpgradeResponse(jobInfo), locale))
            } else
                objects.addAll(getLocalizedJobHistory(jobId, locale))
        } else {
            // An id that is not in the cache (expired or never cached) falls back to the logged
            // records for that id.
            val jobInfo = jobCache.getIfPresent(jobId.get())
            if (jobInfo != null)
                objects.add(localizeCFWBatchUpgradeResponse(CFWBatchUpgradeJob.buildCFWBatchUpgradeResponse(jobInfo), locale))
            else
                objects.addAll(getLocalizedJobHistory(jobId, locale))
        }

        // Empty when the cache misses and no logged record matches.
        if (objects.size == 0)
            return Optional.empty()

        // return the last entry in the list.
        return Optional.of(objects[objects.size - 1])
    }

    /**
     * Only sets the job's cancel flag and returns at once; the running job must notice the flag to
     * stop. Returns false for a null id, an uncached job, or one not in progress.
     */
    @JvmStatic
    fun deleteCFWUpgrade(jobId: String?): Boolean {
        var cancelled = false
        if (jobId != null) {
            val jobInfo = jobCache.getIfPresent(jobId)

            if (jobInfo != null && jobInfo.currentState.inprogress) {
                logger.info("Cancelling CFW batch upgrade job, jobId: {}", jobId)
                jobInfo.jobControl.cancel = true
                cancelled = true
            }
        }

        return cancelled
    }

    /**
     * True only for a non-empty name whose repository file does not exist.
     */
    private fun isFileInvalid(filename: String?): Boolean {
        return (filename != null && filename.isNotEmpty() && !firmwareManagementService.getFile(filename).exists())
    }

    /**
     * Maps null or empty names to empty, so later code can test presence instead of strings.
     */
    private fun getRepositoryFile(filename: String?): Optional<File> {
        return if (filename == null || filename.isEmpty())
            Optional.empty()
        else
            Optional.of(firmwareManagementService.getFile(filename))
    }

    /**
     * Scans every cached snapshot; the result is in the cache map's iteration order.
     */
    private fun getInProgressJobs(): List<CFWBatchUpgradeJobInfo> {
        return jobCache.asMap().values.filter { it.currentState.inprogress }
    }

    /**
     * Takes the file name up to the first ".dlp". For example, "ABC123.dlp" gives "ABC123". A name
     * starting with ".dlp", or lacking it, gives empty.
     */
    private fun getNvsramVersion(nvsramFile: File): Optional<String> {
        val name = nvsramFile.name
        val extensionIndex = name.indexOf(".dlp")
        return if (extensionIndex > 0)
            Optional.of(name.substring(0, extensionIndex))
        else
            Optional.empty()
    }

    /**
     * A missing graph, sa, saData, or version is treated as "", so any non-empty checkVersion
     * counts as not installed.
     */
    private fun isNvsramInstalled(device: StorageDevice, checkVersion: String): Boolean {
        val version = device.graph?.sa?.saData?.nvsramVersion ?: ""
        return version == checkVersion
    }

    /**
     * Holds the job's mutex while copying. The returned copy is shallow, so it keeps the current
     * systemStates map and its state objects. The source job info gets a new map of copied states,
     * so later changes by the job do not reach the returned snapshot.
     */
    private suspend fun copyJobInfo(jobInfo: CFWBatchUpgradeJobInfo): CFWBatchUpgradeJobInfo {
        var newJobInfo: CFWBatchUpgradeJobInfo
        jobInfo.mutex.withLock {
            val systems = HashMap<String, CFWBatchUpgradeSystemState>(jobInfo.systemStates.size)
            for (entry in jobInfo.systemStates) {
                systems[entry.key] = entry.value.copy()
            }
            newJobInfo = jobInfo.copy()
            jobInfo.systemStates = systems
        }

        return newJobInfo
    }

    /**
     * Rewrites the log message's JSON text with localized fields. If parsing or writing fails, the
     * error is logged and the text keeps its old value.
     */
    @JvmStatic
    fun localizeLoggerMessage(logMsg: LocalizedLogMessage, locale: Locale) {
        val messageText = logMsg.getMessageText()
        val objectMapper = ObjectMapperFactory.getObjectMapper()
        try {
            val responseData = objectMapper.readValue(messageText, responseDataType)

            localizeCFWBatchUpgradeResponse(responseData, locale)

            logMsg.messageText = objectMapper.writeValueAsString(responseData)
        }
        catch (e: Exception) {
            logger.error("Failed to localize CFW Batch Upgrade Log record", e)
        }
    }

    /**
     * Reads the logged records with arguments 0 and 500, sorts them by timestamp ascending, and
     * parses each message as a response. With an id given, only records whose jobId equals it are
     * kept; an empty id keeps none. With no id, all records are kept.
     */
    private fun getLocalizedJobHistory(jobId: Optional<String>, locale: Locale): List<CFWBatchUpgradeResponse> {
        val formattedRecords = NetworkLoggerService.getInstance().getFormattedRecords(LoggerType.cfwBatchUpgradeLogger,
                                                                                      "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc",
                                                                                      0, 500, locale)

        return formattedRecords.sortedBy { it.timestamp }
                .map {
                    val objectMapper = ObjectMapperFactory.getObjectMapper()
                    objectMapper.readValue(it.getMessageText(), responseDataType)
                }
                .filter { !jobId.isPresent || (jobId.get().isNotEmpty() && it.jobId == jobId.get()) }
                .map { localizeCFWBatchUpgradeResponse(it, locale) }
    }

    /**
     * Not synchronized; two threads missing at once can both load the bundle, and the later put
     * wins.
     */
    private fun getResourceBundle(locale: Locale): ResourceBundle {
        var resourceBundle = resourceMap[locale]
        if (resourceBundle == null) {
            resourceBundle = PropertyResourceBundle.getBundle(resourceBundleName, locale)
            resourceMap[locale] = resourceBundle
        }

        return resourceBundle!!
    }

    /**
     * Mutates data in place and returns the same object. Phases and states not listed fall back to
     * their toString text. Any exception, such as a missing bundle key, is logged and leaves data
     * partly localized.
     */
    private fun localizeCFWBatchUpgradeResponse(data: CFWBatchUpgradeResponse, locale: Locale): CFWBatchUpgradeResponse {
        try {
            val resourceBundle = getResourceBundle(locale)

            data.phaseText = when (data.phase) {
                CFWBatchUpgradePhase.complete -> resourceBundle.getString("BATCH_UPGRADE_PHASE_COMPLETE")
                CFWBatchUpgradePhase.fileTransfer -> resourceBundle.getString("BATCH_UPGRADE_PHASE_FILE_TRANSFER")
                CFWBatchUpgradePhase.healthCheck -> resourceBundle.getString("BATCH_UPGRADE_PHASE_HEALTH_CHECK")
                CFWBatchUpgradePhase.activate -> resourceBundle.getString("BATCH_UPGRADE_PHASE_ACTIVATE")
                CFWBatchUpgradePhase.waitForReboot -> resourceBundle.getString("BATCH_UPGRADE_PHASE_WAIT_FOR_REBOOT")
                CFWBatchUpgradePhase.none -> resourceBundle.getString("BATCH_UPGRADE_PHASE_NONE")
                else -> data.phase.toString()
            }

            data.statusText = when (data.status) {
                CFWBatchUpgradeState.cancelled -> resourceBundle.getString("BATCH_UPGRADE_STATE_CANCELLED")
                CFWBatchUpgradeState.complete -> resourceBundle.getString("BATCH_UPGRADE_STATE_COMPLETE")
                CFWBatchUpgradeState.notStarted -> resourceBundle.getString("BATCH_UPGRADE_NOT_STARTED")
                CFWBatchUpgradeState.failed -> resourceBundle.getString("BATCH_UPGRADE_STATE_FAILED")
                CFWBatchUpgradeState.running -> resourceBundle.getString("BATCH_UPGRADE_STATE_RUNNING")
                else -> data.status.toString()
            }

            val statusEntries = data.statusEntries

            for (entry in statusEntries) {

                entry.currentPhaseText = when (entry.currentPhase) {
                    CFWBatchUpgradePhase.complete -> resourceBundle.getString("BATCH_UPGRADE_PHASE_COMPLETE")
                    CFWBatchUpgradePhase.fileTransfer -> resourceBundle.getString("BATCH_UPGRADE_PHASE_FILE_TRANSFER")
                    CFWBatchUpgradePhase.healthCheck -> resourceBundle.getString("BATCH_UPGRADE_PHASE_HEALTH_CHECK")
                    CFWBatchUpgradePhase.activate -> resourceBundle.getString("BATCH_UPGRADE_PHASE_ACTIVATE")
                    CFWBatchUpgradePhase.waitForReboot -> resourceBundle.getString("BATCH_UPGRADE_PHASE_WAIT_FOR_REBOOT")
                    CFWBatchUpgradePhase.none -> resourceBundle.getString("BATCH_UPGRADE_PHASE_NONE")
                    else -> entry.currentPhase.toString()
                }

                entry.statusText = when (entry.status) {
                    CFWBatchUpgradeState.cancelled -> resourceBundle.getString("BATCH_UPGRADE_STATE_CANCELLED")
                    CFWBatchUpgradeState.complete -> resourceBundle.getString("BATCH_UPGRADE_STATE_COMPLETE")
                    CFWBatchUpgradeState.notStarted -> resourceBundle.getString("BATCH_UPGRADE_NOT_STARTED")
                    CFWBatchUpgradeState.failed -> resourceBundle.getString("BATCH_UPGRADE_STATE_FAILED")
                    CFWBatchUpgradeState.running -> resourceBundle.getString("BATCH_UPGRADE_STATE_RUNNING")
                    else -> entry.status.toString()
                }

                entry.finalPhaseText = when (entry.finalPhase) {
                    CFWBatchUpgradePhase.complete -> resourceBundle.getString("BATCH_UPGRADE_PHASE_COMPLETE")
                    CFWBatchUpgradePhase.fileTransfer -> resourceBundle.getString("BATCH_UPGRADE_PHASE_FILE_TRANSFER")
                    CFWBatchUpgradePhase.healthCheck -> resourceBundle.getString("BATCH_UPGRADE_PHASE_HEALTH_CHECK")
                    CFWBatchUpgradePhase.activate -> resourceBundle.getString("BATCH_UPGRADE_PHASE_ACTIVATE")
                    CFWBatchUpgradePhase.waitForReboot -> resourceBundle.getString("BATCH_UPGRADE_PHASE_WAIT_FOR_REBOOT")
                    CFWBatchUpgradePhase.none -> resourceBundle.getString("BATCH_UPGRADE_PHASE_NONE")
                    else -> entry.finalPhase.toString()
                }

                // statusDesc may hold an error type name. Text that does not match one falls back
                // to the none type's message.
                var errorType = CFWBatchUpgradeErrorType.none
                try {
                    errorType = CFWBatchUpgradeErrorType.valueOf(entry.statusDesc)
                }
                catch (e: IllegalArgumentException) {
                    // ok, just use the default error code.
                }
                // The pattern found under the error type's property key is filled with
                // statusParams. For example, a pattern with {0} and params ["x"] yields text
                // containing "x".
                entry.statusDesc = MessageFormat.format(resourceBundle.getString(errorType.propertyKey), entry.statusParams)
            }
        }
        catch (exception: Exception) {
            logger.info("Exception caught localizing CFWBatchUpgradeResponse", exception)
        }

        return data
    }

}
