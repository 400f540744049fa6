/*
 * Runs one step of a replication job: marks it running, builds a batch config from pokeJobId's
 * result, starts the batch and waits in monitorBatch for its status, which nextState hands to
 * EvaluateBatchData unless isComplete returns a state.
 */
package com.ni.eseries.aa.batch

class InitiatingReplication(sysReplJob: SysReplicationJob, val batchConfig: String) : StateBase(sysReplJob) {

    /**
     * Set only by execute, and nextState reads it, so execute must run first.
     */
    lateinit var status : BatchStatus

    override suspend fun execute() {
        super.execute()
        sysReplJob.jobInfo.currentState = SysReplJobState.running
        val systemConfig = sysReplJob.pokeJobId(batchConfig)
        sysReplJob.startTime = System.currentTimeMillis()
        val config = sysReplJob.buildConfigureJob(systemConfig)
        val batchId = BatchService.newBatchOperation("Perform apply replication", sysReplJob.jobId, config, null)
        BatchService.startBatch(batchId)
        status = sysReplJob.monitorBatch(batchId, sysReplJob.OPERATION_TIMEOUT, 1000)

    }

    override fun nextState(): StateBase {
        val nextState = EvaluateBatchData(sysReplJob, status)
        nextState.previousState = this
        return sysReplJob.isComplete() ?: nextState
    }
}
