/*
 * Picks the step after a health check; the when branches are tested in order, so activation takes
 * priority over file presence.
 */
package com.ni.eseries.aa.batch

import java.util.function.Supplier

class ExecuteHealthCheckNextState<T>(private val step: CFWBatchUpgradeJobStep.ExecuteHealthCheck) : Supplier<CFWBatchUpgradeJobStep.Base> {
    override fun get(): CFWBatchUpgradeJobStep.Base {
        return when {
            step.upgradeJob.jobInfo.activate -> {
                // Activation starts data collection on controller A, even when firmware or NVSRAM
                // files are present.
                CFWBatchUpgradeJobStep.ExecuteDataCollection(
                    upgradeJob = step.upgradeJob,
                    controllerId = ControllerId.slotA
                )
            }
            (step.upgradeJob.jobInfo.firmwareFile.isPresent ||
                    step.upgradeJob.jobInfo.nvsramFile.isPresent) -> {
                CFWBatchUpgradeJobStep.ExecuteFileTransfer(
                    upgradeJob = step.upgradeJob
                )
            }
            else -> {
                // With neither activation nor files, the job is marked complete.
                step.upgradeJob.jobInfo.currentState = CFWBatchUpgradeJobState.complete
                CFWBatchUpgradeJobStep.Complete()
            }
        }

    }
}
