/*
 * Replication state that starts a batch operation retrieving the job status, waits on it, and
 * hands the finished batch to EvaluateBatchData; it is only valid when entered from Suspending.
 */
package com.ni.eseries.aa.batch

/**
 * Monitor the state of the replication job.
 */
class MonitoringReplication(
  sysReplJob: SysReplicationJob
) : StateBase(sysReplJob) {

  /**
   * Assigned only by execute, so nextState must run after execute or reading it throws.
   */
  lateinit var batch: BatchStatus

  override fun nextState(): StateBase =
    if (previousState is Suspending) {
      // A non-null result from isComplete takes precedence over this EvaluateBatchData successor.
      EvaluateBatchData(
        sysReplJob, batch
      ).apply { previousState = this@MonitoringReplication }
                                                                    .let { next -> sysReplJob.isComplete() ?: next }
    } else {
      throw ReplicationServiceException(
        "Unexpected state: ${previousState.javaClass.name}, completing",
        Reason.unexpectedStateDuringProcessing
      )
    }

  override suspend fun execute() {

    super.execute()
    sysReplJob.jobInfo.currentState = SysReplJobState.monitoringReplication
    val jobConfig = sysReplJob.buildRetrievalJobConfig(ReplicationApiSelector.retrieveJobStatus)
    val batchId = BatchService.newBatchOperation("Get system replication state", sysReplJob.jobId, jobConfig, null)
    BatchService.startBatch(batchId)
    batch =
      sysReplJob.monitorBatch(batchId, sysReplJob.OPERATION_TIMEOUT, 4000L)

  }
}
