/*
 * Interprets the per-system results of a batch step and chooses the following replication state.
 * execute runs first: it picks the HTTP status expected from the step that preceded this one and
 * records every system whose status differs as failed. After source-config retrieval it stores the
 * returned configuration or flags the failure. nextState then branches on the job's current state
 * and the previous state's class. It passes the stored configuration into InitiatingReplication
 * and links the new state back to this one.
 */
package com.ni.eseries.aa.batch

import java.net.HttpURLConnection

class EvaluateBatchData(
    sysReplJob: SysReplicationJob,
    val batchStatus: BatchStatus
) : StateBase(sysReplJob) {


    /**
     * Set by execute when the first system's retrieval status is not the expected one; nextState
     * then throws instead of initiating replication.
     */
    var failedToRetrieve = false
    var configMetadata: String = ""

    override fun nextState(): StateBase {


        // Each job state accepts only particular predecessors; any other pairing throws with
        // Reason.unexpectedStateDuringProcessing, e.g. the running state after
        // MonitoringReplication.
        val nextState = when (sysReplJob.jobInfo.currentState) {
            SysReplJobState.running -> {
                when (previousState) {
                    is RetrievingSourceConfig -> {
                        if (failedToRetrieve) {
                            throw ReplicationServiceException("Error trying to retrieve source system configuration", Reason.failedToRetrieveSystemConfig)
                        }
                        InitiatingReplication(
                            sysReplJob = sysReplJob,
                            batchConfig = configMetadata
                        )
                    }
                    is InitiatingReplication -> {
                        Suspending(
                            sysReplJob = sysReplJob
                        )
                    }
                    else -> throw ReplicationServiceException("Unexpected state: ${previousState::class.java.name}, completing", Reason.unexpectedStateDuringProcessing)
                }
            }
            SysReplJobState.monitoringReplication -> {
                when (previousState) {
                    is MonitoringReplication -> {
                        Suspending(
                            sysReplJob = sysReplJob
                        )
                    }
                    else -> throw ReplicationServiceException("Unexpected state: ${previousState::class.java.name}, completing", Reason.unexpectedStateDuringProcessing)
                }
            }
            SysReplJobState.gatheringLogStatus -> {
                when (previousState) {
                    is MonitoringReplication -> {
                        GatheringResults(sysReplJob = sysReplJob)
                    }
                    is GatheringResults -> {
                        WritingLogs(
                            sysReplJob = sysReplJob,
                            status =  batchStatus
                        )
                    }
                    else -> throw ReplicationServiceException("Unexpected state: ${previousState::class.java.name}, completing", Reason.unexpectedStateDuringProcessing)
                }
            }
            else -> throw ReplicationServiceException("Unexpected state ${previousState::class.java.name}", Reason.unexpectedStateDuringProcessing)
        }
        nextState.previousState = this
        // A completed job overrides the chosen state: if isComplete returns non-null, that value
        // is returned instead.
        return sysReplJob.isComplete() ?: nextState
    }

    override suspend fun execute() {
        super.execute()
        // InitiatingReplication expects 202 Accepted; every other predecessor, including
        // RetrievingSourceConfig, expects 200 OK.
        val statusToTest = when(previousState) {
            is InitiatingReplication -> HttpURLConnection.HTTP_ACCEPTED
            is RetrievingSourceConfig -> HttpURLConnection.HTTP_OK
            else -> HttpURLConnection.HTTP_OK
        }
        // Systems failing the status check are marked failed with their actual status, so, for
        // example, a 200 after InitiatingReplication counts as a failure.
        batchStatus.jobStepStatus.filter { !sysReplJob.filterValidBatchHttpStatus(statusToTest, it) }.forEach {
            sysReplJob.updateFailedJobAndTarget(it.systemID, sysReplJob.batchHttpStatus(it), previousState)
        }
        when (previousState) {
            is MonitoringReplication -> {
                batchStatus.jobStepStatus.filter { sysReplJob.filterValidBatchHttpStatus(statusToTest, it) }
                    .map { sysReplJob.calculateCompleteState(it) }
                    .forEach {
                        sysReplJob.updateJobGlobalState(it.first, it.second, it.third)
                    }
            }
            is RetrievingSourceConfig -> {
                // Only the first entry is consulted; with an empty status list the index access
                // throws.
                if (sysReplJob.filterValidBatchHttpStatus(statusToTest, batchStatus.jobStepStatus[0])) {
                    configMetadata = sysReplJob.bodyData(batchStatus.jobStepStatus[0])
                    sysReplJob.jobInfo.inputDocument = configMetadata
                } else {
                    failedToRetrieve = true
                }
            }
            else -> {}
        }
    }
}
