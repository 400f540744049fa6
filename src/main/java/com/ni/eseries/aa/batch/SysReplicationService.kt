/*
 * Tracks system replication jobs. A start request is validated, stored in an expiring in-memory
 * cache and handed to a SysReplicationJob, whose progress snapshots come back over a channel and
 * overwrite the cache entry. Status queries combine the cached entry with records read from the
 * system replication network log. The chosen record has its failure entries and failure reason
 * localized through a per-locale resource bundle. The cache is the shared state:
 * startReplicationJob reads it to cap concurrent jobs and refuse overlapping targets, and a
 * coroutine started when the object initializes calls cleanUp every minute.
 */
package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType
import com.ni.eseries.aa.restapi.beans.LocalizedLogMessage
import com.ni.eseries.aa.restapi.beans.configreplication.InternalErrorType
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationRequest
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationResponseData
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationState
import com.ni.eseries.aa.restapi.client.HttpStatusCodes
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Date
import java.util.Locale
import java.util.Optional
import java.util.PropertyResourceBundle
import java.util.ResourceBundle
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

object SysReplicationService {

    private val log: Logger = LoggerFactory.getLogger(SysReplicationService.javaClass)

    /**
     * Target class for the Jackson reads in localizeLoggerMessage and getLocalizedJobHistory.
     */
    private val responseDataType: Class<SystemReplicationResponseData> = SystemReplicationResponseData().javaClass

    /**
     * startReplicationJob refuses a new job once three cached jobs are notStarted or running.
     */
    private const val MAX_INPROCESS_REPL_JOBS = 3
    /**
     * Upper bound for timeoutMinutes; 2880 minutes is 48 hours.
     */
    const val MAX_TIMEOUT_MINUTES = 2880

    private const val resourceBundleName = "resources/logRecordStrings"

    /**
     * Filled lazily by getResourceBundle; weak keys let an entry go once its Locale is no longer
     * referenced elsewhere.
     */
    private val resourceMap = WeakHashMap<Locale, ResourceBundle>()

    /**
     * Entries expire 30 minutes after last access and at most 30 are kept, so a finished job
     * eventually drops out and its status then comes only from the log history. Public and mutable
     * so tests can replace it.
     */
    @JvmField
    @VisibleForTesting
    var jobCache: Cache<String, SysReplJobInfo> = CacheBuilder.newBuilder()
        .expireAfterAccess(30, TimeUnit.MINUTES)
        .maximumSize(30)
        .removalListener(object : RemovalListener<String, SysReplJobInfo> {
            override fun onRemoval(notification: RemovalNotification<String, SysReplJobInfo>?) {
                log.trace("Removing replication cache entry jobID:{}", notification?.key)
            }
        })
        .build()

    /**
     * Guava caches evict lazily during other operations, so this loop forces periodic maintenance
     * and expired entries are removed, and the listener fires, even while no calls arrive.
     */
    init {
        GlobalScope.launch {
            cleanupCache()
        }
    }

    internal suspend fun cleanupCache() {
        while (true) {
            // 1 * 60 * 1000 ms is one minute.
            delay(1 * 60 * 1000)
            jobCache.cleanUp()
        }
    }

    /**
     * Checks run in order: concurrency cap, timeout range, ids exist, source not among targets, no
     * target shared with a live job. Each failure throws ReplicationServiceException with its own
     * ExceptionTypes value, and the third argument carries the offending timeout or ids. The
     * returned random id is what getReplicationJobData is polled with.
     */
    @JvmStatic
    fun startReplicationJob(jobInfo: SystemReplicationRequest, timeoutMinutes: Int, user: String, roles: List<String>): String {
        val jobId = UUID.randomUUID().toString()
        if (inProgressCount() >= MAX_INPROCESS_REPL_JOBS) {
            throw ReplicationServiceException("Too many system replication jobs", ExceptionTypes.sysReplTooManyJobs)
        }

        // valueOf throws IllegalArgumentException if an element name has no SystemConfigType
        // match.
        val docElements = jobInfo.configurationElements.map { SystemConfigType.valueOf(it.name) }
        val jobData = SysReplJobInfo(jobId = jobId,
                startTime = System.currentTimeMillis(),
                sourceSystemId = jobInfo.sourceSystemId,
                targetSystemIds = jobInfo.targetSystemIds.distinct(),
                applyElements = docElements)
        // Zero passes but leaves the job's own default timeout in place; for example 60 is stored,
        // while -1 or 3000 is rejected.
        if (timeoutMinutes < 0 || timeoutMinutes > MAX_TIMEOUT_MINUTES) {
            throw ReplicationServiceException("Invalid system Id detected", ExceptionTypes.sysReplInvalidTimeout, timeoutMinutes.toString())
        }
        if (timeoutMinutes > 0) {
            jobData.timeoutMinutes = timeoutMinutes
        }
        //If the target array has a duplicate member, remove it here.
        val targets = mutableSetOf<String>()
        // The set drops repeats, so targets [B, B, C] become [B, C] before validation.
        targets.addAll(jobInfo.targetSystemIds)
        jobInfo.targetSystemIds = targets.toList()

        //Validate target and source system id
        val idList = mutableListOf(jobInfo.sourceSystemId)
        idList.addAll(jobInfo.targetSystemIds.toList())

        val instance = DeviceManagerFactory.getInstance()
        val devMgr = instance.deviceManager
        // Source and targets are looked up together, and all unknown ids are reported at once,
        // joined as "x,y".
        val badIds = idList.filter { devMgr.getDevice(it) == null }
        if (badIds.isNotEmpty()) {
            throw ReplicationServiceException("Invalid system Id detected", ExceptionTypes.sysReplInvalidId, badIds.joinToString(","))
        }

        //Source ID cannot be in target array
        if (jobInfo.targetSystemIds.contains(jobInfo.sourceSystemId)) {
            throw ReplicationServiceException("Source and target Id overlap.", ExceptionTypes.sysReplSourceTargetIdOverlap)
        }

        //Do not overlap target systems
        val map = jobCache.asMap()
        // Only notStarted and running count as live here; a job in monitoringReplication or
        // gatheringLogStatus does not block overlapping targets.
        val runningJobs = map.filter { listOf(SysReplJobState.notStarted, SysReplJobState.running).contains(it.value.currentState) }
        val overlapping = runningJobs.filter {
            // A live job targeting [B, C] and a request for [C, D] share C, so the request is
            // rejected.
            it.value.targetSystemIds.filter { jobInfo.targetSystemIds.contains(it) }.size > 0
        }
        val runningOverlappedJobs = overlapping.map { it.value }
        if (runningOverlappedJobs.isNotEmpty()) {
            throw ReplicationServiceException("Overlapping target system Id's detected", ExceptionTypes.sysReplOverlappedTargets)
        }

        // Stored before the job is launched, so later calls already count it toward the cap and
        // the overlap check.
        jobCache.put(jobId, jobData)
        val channel = Channel<SysReplJobInfo>()
        val job = SysReplicationJob(jobData, channel, user, roles)
        //This reads the messages coming back from the ongoing job and updates the cache.
        GlobalScope.launch {
            // Each snapshot the job sends replaces the entry under its jobId; storing a copy keeps
            // later changes the job makes to the sent object out of the cache.
            while (!channel.isClosedForReceive) {
                val o = channel.receive()
                val info = o.copy()
                jobCache.put(info.jobId, info)
            }
        }

        //This launches the coroutine that will run the job.

        job.launchJob()
        return jobId
    }

    /**
     * A null jobId, or one found neither in the cache nor in the log, gives empty. The cached
     * entry is added first and matching log records follow in log order, and the last element is
     * returned, so a matching log record takes precedence over the cache entry.
     */
    @JvmStatic
    fun getReplicationJobData(jobId: String?, locale: Locale): Optional<SystemReplicationResponseData> {
        val jobList = ArrayList<SystemReplicationResponseData>()
        if (jobId != null) {
            val job = jobCache.getIfPresent(jobId)
            if (job != null) {
                jobList.add(localizeReplicationResponseData(mapToSystemReplResponseData(job), locale))
            }
            jobList.addAll(getLocalizedJobHistory(jobId, locale))
        }
        if (jobList.size == 0) {
            return Optional.empty<SystemReplicationResponseData>()
        } else {
            return Optional.of(jobList[jobList.size - 1])
        }
    }

    @JvmStatic
    fun localizeLoggerMessage(logMsg: LocalizedLogMessage, locale: Locale) {
        //Parse resource type and description
        val text = logMsg.messageText
        val mapper = ObjectMapperFactory.getObjectMapper()
        try {
            // The message text is expected to be JSON of SystemReplicationResponseData; on any
            // failure the error is logged and messageText is left unchanged.
            val data = mapper.readValue(text, responseDataType)
            localizeReplicationResponseData(data, locale)
            logMsg.messageText = mapper.writeValueAsString(data)
        } catch (e: Exception) {
            log.error("Failed to localize System Replication Log record", e)
        }
    }

    fun getLocalizedJobHistory(jobId: String, locale: Locale): List<SystemReplicationResponseData> {
        //There is an assumption here that all of the log records will be in the last 500 records.
        val messages = NetworkLoggerService.getInstance().getFormattedRecords(LoggerType.systemReplLogger, "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", 0, 500, locale)
        val responses = messages.map {
            val objectMapper = ObjectMapperFactory.getObjectMapper()
            // Every record is parsed before filtering, so one unparsable record makes the whole
            // call throw.
            objectMapper.readValue(it.messageText, responseDataType)
        }
        // An empty jobId matches no record.
        return responses.filter { jobId.isNotEmpty() && it.jobId == jobId }.map {
            localizeReplicationResponseData(it, locale)
        }
    }

    //Does not consider time out
    private fun inProgressCount(): Int {
        // Counts notStarted and running entries only; a cached job still monitoring or gathering
        // status is not counted.
        var count = 0
        jobCache.asMap().forEach { _, value ->
            if (listOf(SysReplJobState.running, SysReplJobState.notStarted).contains(value.currentState)) count++
        }
        return count
    }

    /**
     * Builds the API view of a cached job. The three intermediate phases all map to running, and
     * an unknown source device is named "unknown".
     */
    val mapToSystemReplResponseData = { jobInfo: SysReplJobInfo ->
        val instance = DeviceManagerFactory.getInstance()
        val devMgr = instance.deviceManager
        val response = SystemReplicationResponseData()
        response.jobId = jobInfo.jobId
        response.sourceSystemId = jobInfo.sourceSystemId
        val device = devMgr.getDevice(jobInfo.sourceSystemId)
        response.sourceSystemName = device?.name ?: "unknown"
        response.targetSystemIds = jobInfo.targetSystemIds
        val state = when (jobInfo.currentState) {
            SysReplJobState.notStarted -> SystemReplicationState.notStarted
            SysReplJobState.running -> SystemReplicationState.running
            SysReplJobState.monitoringReplication -> SystemReplicationState.running
            SysReplJobState.gatheringLogStatus -> SystemReplicationState.running
            SysReplJobState.complete -> SystemReplicationState.complete
            SysReplJobState.timeout -> SystemReplicationState.timeout
            SysReplJobState.cancel -> SystemReplicationState.cancelled
            SysReplJobState.error -> SystemReplicationState.failed
        }
        response.state = state
        response.percentComplete = jobInfo.percentComplete
        response.systemFailureCount = jobInfo.systemFailureCount
        response.startTime = Date(jobInfo.startTime)
        response.elapsedTime = jobInfo.elapsedTime
        response.sourceDocument = jobInfo.inputDocument
        response.configTypes = jobInfo.applyElements
        response

    }

    /**
     * Mutates data in place and returns the same object, which lets callers either use the result
     * or ignore it.
     */
    val localizeReplicationResponseData = { data: SystemReplicationResponseData, locale: Locale ->
        //Parse the resource bundle
        val bundle = getResourceBundle(locale)
        // none = no description, internal = resource bundle localized type, symbol = model exception description, http = http status code
        data.failureEntries.forEach {
            try {
                val stepTypeText = bundle.getString(it.jobStepType.name)
                it.jobStepTypeText = stepTypeText
            } catch (e: Exception) {
                // A step type without a bundle key shows the typeNotFound text followed by the
                // enum name.
                it.jobStepTypeText = bundle.getString("typeNotFound") + ": " + it.jobStepType
            }
            try {
                it.statusDesc = when (it.statusCodeSource) {
                    JobStepErrorType.none -> ""
                    JobStepErrorType.internal -> {
                        // valueOf acts only as a check: a code outside InternalErrorType throws
                        // and falls through to the descriptionNotFound text.
                        InternalErrorType.valueOf(it.statusCode)
                        bundle.getString(it.statusCode)
                    }
                    JobStepErrorType.symbol -> SanModelException.getErrorString(ApiErrorCodeType.symbol, it.statusCode, locale)
                    JobStepErrorType.http -> {
                        // For http failures the step text is looked up by objectName, replacing
                        // the text set from the step type above.
                        it.jobStepTypeText = bundle.getString(it.objectName)

                        HttpStatusCodes.getLocalizedReasonPhrase(Integer.valueOf(it.statusCode), locale)
                    }
                    null -> ""
                }
            } catch (e: Exception) {
                // The fallback names the source and raw code, e.g. "... source: http, status: 404"
                // after the localized prefix.
                it.statusDesc = bundle.getString("descriptionNotFound") + " source: " + it.statusCodeSource + ", status: " + it.statusCode
            }
        }
        //If the failure reason is a known reason, localize it.
        var reasonEnum: Reason? = null
        val text = try {
            // A null reason looks up the noError key. If either the bundle key or the Reason name
            // is missing, reasonEnum becomes uncaughtError and the original reason is kept; for
            // example a reason "xyz" with no key stays "xyz". Otherwise the reason is replaced by
            // its localized text.
            val errorText = bundle.getString(if (data.processFailureReason != null) data.processFailureReason else Reason.noError.name)
            reasonEnum = Reason.valueOf(if (data.processFailureReason != null) data.processFailureReason else Reason.noError.name)
            errorText
        } catch (e: Exception) {
            reasonEnum = Reason.uncaughtError
            ""
        }
        data.processFailureReason = when (reasonEnum) {
            Reason.uncaughtError -> data.processFailureReason
            else -> text
        }
        data
    }

    /**
     * The first call for a locale loads the bundle with the standard ResourceBundle fallback, and
     * later calls reuse the stored instance.
     */
    fun getResourceBundle(locale: Locale): ResourceBundle {
        var bundle = resourceMap[locale]
        if (bundle == null) {
            bundle = PropertyResourceBundle.getBundle(resourceBundleName, locale)
            resourceMap[locale] = bundle
        }
        return bundle!!
    }
}
