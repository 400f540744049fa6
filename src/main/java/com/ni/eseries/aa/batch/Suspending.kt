/*
 * Pause state that marks the job running and waits two seconds. It then refreshes the last poll
 * time, applies the job timeout and moves on to MonitoringReplication.
 */
package com.ni.eseries.aa.batch

import kotlinx.coroutines.delay

class Suspending(sysReplJob: SysReplicationJob) : StateBase(sysReplJob) {
    val suspendDuration = 2000L

    override suspend fun execute() {
        super.execute()

        sysReplJob.jobInfo.currentState = SysReplJobState.running

        // The coroutine suspends for 2000 ms without blocking a thread.
        delay(suspendDuration)
    }

    override fun nextState(): StateBase {
        sysReplJob.updateLastPoll()

        if (sysReplJob.chkJobTimeout()) {
            sysReplJob.forceReplicationTimeout()
        }

        // Valid only after EvaluateBatchData; any other previous state throws.
        return if (previousState is EvaluateBatchData) {
            val nextState = MonitoringReplication(sysReplJob)
            nextState.previousState = this

            sysReplJob.isComplete() ?: nextState
        } else {
            throw ReplicationServiceException(
                "Unexpected state: ${previousState.javaClass.name}",
                Reason.unexpectedStateDuringProcessing
            )
        }
    }
}
