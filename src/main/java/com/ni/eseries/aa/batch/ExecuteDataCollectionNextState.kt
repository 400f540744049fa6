/*
 * Chooses the step after data collection: collection on controller A is followed by collection on
 * controller B. After B, a firmware or NVSRAM file leads to file transfer, otherwise activation if
 * requested, else the job is marked complete.
 */
package com.ni.eseries.aa.batch

import java.util.function.Supplier

class ExecuteDataCollectionNextState<T>(private val step: CFWBatchUpgradeJobStep.ExecuteDataCollection) : Supplier<CFWBatchUpgradeJobStep.Base> {
    override fun get(): CFWBatchUpgradeJobStep.Base {
        return if (step.controllerId == ControllerId.slotA) {
            CFWBatchUpgradeJobStep.ExecuteDataCollection(
                upgradeJob = step.upgradeJob,
                controllerId = ControllerId.slotB
            )
        }
        else if (step.upgradeJob.jobInfo.firmwareFile.isPresent || step.upgradeJob.jobInfo.nvsramFile.isPresent) {
            CFWBatchUpgradeJobStep.ExecuteFileTransfer(
                upgradeJob = step.upgradeJob
            )
        }
        else if (step.upgradeJob.jobInfo.activate){
            CFWBatchUpgradeJobStep.ExecuteActivation(
                upgradeJob = step.upgradeJob
            )
        } else {
            // The job's state is set here as a side effect before the Complete step is returned.
            step.upgradeJob.jobInfo.currentState = CFWBatchUpgradeJobState.complete
            CFWBatchUpgradeJobStep.Complete()
        }

    }
}
