/*
 * Keeps batches in a Guava cache keyed by a rising numeric ID; a batch is created with one job,
 * can then be given a step completion handler, and is started, cancelled or queried by that ID.
 * Entries expire 30 minutes after last access and at most 30 are kept, so an ID can stop
 * resolving; lookups then either throw BatchServiceException or return null. Starting is refused
 * once too many cached batches are running or not started, and the refused batch is dropped. A
 * background coroutine runs cache cleanup every minute so expiry happens without traffic.
 */
package com.ni.eseries.aa.batch

import com.google.common.annotations.VisibleForTesting
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalNotification
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Batch management service.
 * Accepts requests to run one or many jobs.
 * Supports handlers for on-step-complete for event handling.
 * Maintains batch information for a limited time.
 * Limits the max number of running batches.
 * Accepts batch cancel request.
 * All batch management and execution takes place inside this service.
 */
object BatchService {
    private val log = LoggerFactory.getLogger(BatchService::class.java)
    const val batchLogDevId = "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc"
    const val MAX_INPROCESS_BATCHES = 3
    @VisibleForTesting @JvmField var initDelay = 0
    /**
     * IDs begin at 1 and rise by one per new batch; reset sets the counter back to 1.
     */
    private val jobIDGenerator = AtomicLong(1)

    private val batches: Cache<Long, Batch>

    private var deviceService: DeviceManager = DeviceManagerFactory.getInstance().deviceManager

    init {
        batches = CacheBuilder.newBuilder()
                .expireAfterAccess(30, TimeUnit.MINUTES)
                .maximumSize(30)
                .removalListener(RemovalListener<Long?, Batch?> { notification: RemovalNotification<Long?, Batch?>? ->
                    this.log.trace("Removing cached entry ID:{}, batchName:{}",
                            notification?.key, notification?.value?.getBatchName())
                })
                .build()
        GlobalScope.launch {
            cleanupCache()
        }
    }

    internal suspend fun cleanupCache() {
        while (true) {
            delay(60*1000)
            batches.cleanUp()
        }
    }

    @JvmStatic
    fun setDeviceManager(devMgr: DeviceManager) {
        deviceService = devMgr
    }

    @JvmStatic
    fun newBatchOperation(batchName: String, batchGroupId: String?, config: JobConfig, coroutineExecutor: CoroutineExecutor?): Long {
        val id = jobIDGenerator.getAndIncrement()
        // A null or blank group ID is replaced by a random UUID, so every batch ends up with a
        // group ID.
        val groupId = if (batchGroupId.isNullOrBlank()) UUID.randomUUID().toString() else batchGroupId
        val batch = Batch(batchName, groupId, id, BatchService, coroutineExecutor)
        batch.addJob(config)
        batches.put(id, batch) // don't return till its in cache
        return id
    }

    @JvmStatic
    fun setJobStepOnCompletionHandler(batchId: Long, handler: JobStepOnCompletionHandler) {
        batches.getIfPresent(batchId)?.let {
            it.setOnCompletionHandler(handler)
        } ?: throw BatchServiceException("Invalid Batch ID $batchId",
                ExceptionTypes.batchInvalidBatchId, batchId.toString())
    }

    @JvmStatic
    fun startBatch(id: Long) {
        // The count covers every cached batch in the running or notStarted state, including the
        // one being started if it is still notStarted. With the limit of 3, a count of 4 rejects
        // the request and evicts the batch, so its ID no longer resolves; a count of 3 lets it
        // run.
        chkBatchesInProgress().let{
            if (it > MAX_INPROCESS_BATCHES) {
                batches.invalidate(id)
                this.log.debug("Too many batches in progress: {}, rejecting request",it)
                throw BatchServiceException("Too many batches $it in progress, limit - $MAX_INPROCESS_BATCHES",
                        ExceptionTypes.batchTooManyBatches, MAX_INPROCESS_BATCHES.toString())
            }
        }

        // An ID that expired, was evicted or never existed gives a batchInvalidBatchId exception
        // rather than a silent no-op.
        batches.getIfPresent(id)?.let {
            it.execute()
        } ?: throw BatchServiceException("Invalid Batch ID $id", ExceptionTypes.batchInvalidBatchId, id.toString())
    }

    @JvmStatic
    fun cancelBatch(id: Long) {
        // Unlike startBatch, an unknown or expired ID is ignored here without an error.
        batches.getIfPresent(id)?.cancelBatch()
    }

    @JvmStatic
    fun getBatchJob(id: Long): kotlinx.coroutines.Job? {
        return batches.getIfPresent(id)?.getKotlinJob()
    }

    @JvmStatic
    fun getBatchStatus(id: Long):BatchStatus? {
        return batches.getIfPresent(id)?.getBatchStatus()
    }

    @JvmStatic
    fun getAllBatches(): List<BatchStatus>? {
        // Always returns a list, empty when no batches are cached, even though the return type
        // allows null.
        val batchStatus = ArrayList<BatchStatus>()
        batches.asMap().forEach { (t, u) ->
            batchStatus.add(u.getBatchStatus())
        }
        return batchStatus
    }

    private fun chkBatchesInProgress(): Int {
        var inProcessCount = 0
        batches.asMap().forEach { k, v ->
            if (v.getBatchStatus().batchState in listOf<JobStateEnum>(JobStateEnum.running, JobStateEnum.notStarted)){
                this.log.trace("Batch {}-{}, state {} found in progress", v.getId(), v.getBatchName(), v.getBatchStatus().batchState)
                inProcessCount++
            }
        }
        return inProcessCount
    }

    @JvmStatic
    fun reset(){
        // Invalidating fires the removal listener for each entry; cleanUp then finishes pending
        // cache upkeep before the ID counter restarts at 1, so IDs seen before the reset can be
        // handed out again.
        batches.invalidateAll()
        batches.cleanUp()
        jobIDGenerator.set(1)
    }

    @JvmStatic
    fun getBatch(id: Long): Batch? {
        return batches.getIfPresent(id)
    }
}
