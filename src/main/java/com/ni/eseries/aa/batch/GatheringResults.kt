/*
 * Runs the replication job's log-gathering step by starting a batch that retrieves job detail
 * results and waiting on it; nextState passes the saved status to EvaluateBatchData, so execute
 * must run first or the lateinit status throws.
 */
package com.ni.eseries.aa.batch

class GatheringResults(sysReplJob: SysReplicationJob) : StateBase(sysReplJob) {

    lateinit var status: BatchStatus

    override fun nextState(): StateBase {
        val savedStatus = status
        val goToState = EvaluateBatchData(sysReplJob, savedStatus)
        goToState.previousState = this
        // A non-null state from isComplete takes precedence over the evaluation step.
        return sysReplJob.isComplete() ?: goToState
    }

    override suspend fun execute() {
        super.execute()
        sysReplJob.jobInfo.currentState = SysReplJobState.gatheringLogStatus
        val retrievalTemplate = sysReplJob.buildRetrievalJobConfig(ReplicationApiSelector.retrieveJobDetailResults)
        val iteratorId = BatchService.newBatchOperation("Retrieve replication logs", sysReplJob.jobId, retrievalTemplate, null)
        BatchService.startBatch(iteratorId)
        // poll the batch every 500 ms until it finishes or times out
        status = sysReplJob.monitorBatch(iteratorId, sysReplJob.OPERATION_TIMEOUT, 500L)
    }
}
