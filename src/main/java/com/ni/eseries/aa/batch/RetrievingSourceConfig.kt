/*
 * First working state of a replication job. It marks the job running, then creates and starts a
 * batch that retrieves the source system configuration. It waits for that batch through
 * monitorBatch and passes the resulting status to EvaluateBatchData, unless isComplete supplies a
 * state.
 */
package com.ni.eseries.aa.batch

class RetrievingSourceConfig(sysReplJob: SysReplicationJob) : StateBase(sysReplJob)  {
    var batchId = 0L
    lateinit var status: BatchStatus

    override suspend fun execute() {
        super.execute()

        sysReplJob.jobInfo.currentState = SysReplJobState.running

        val jobConfig = sysReplJob.buildRetrievalJobConfig(ReplicationApiSelector.retrieveSystemConfig)

        batchId = BatchService.newBatchOperation(
            "Retrieve system configuration",
            sysReplJob.jobId,
            jobConfig,
            null
        )

        val jobInfo = sysReplJob.jobInfo

        jobInfo.targetSystemIds.forEach {
            // Each target's progress starts at 0 before the batch starts.
            sysReplJob.targetPercents.put(it, 0)
        }

        BatchService.startBatch(batchId)

        status = sysReplJob.monitorBatch(batchId, sysReplJob.OPERATION_TIMEOUT, 500)

        log.debug("Replication job starting, sourceId: {}, targetIds: {}, jobId: {}, docElements: {}",
            jobInfo.sourceSystemId,
            jobInfo.targetSystemIds,
            jobInfo.jobId,
            jobInfo.applyElements
        )
    }

    /**
     * Call only after execute, because status is lateinit and stays unset until then.
     */
    override fun nextState(): StateBase {
        val nextState = EvaluateBatchData(sysReplJob, status)
        nextState.previousState = this

        return sysReplJob.isComplete() ?: nextState
    }
}
