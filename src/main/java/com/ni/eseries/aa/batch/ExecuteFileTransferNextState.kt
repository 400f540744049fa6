/*
 * After file transfer, an activation request leads to waiting for controller A's reboot; otherwise
 * the job is marked complete and ends.
 */
package com.ni.eseries.aa.batch

import java.util.function.Supplier

class ExecuteFileTransferNextState<T>(private val step: CFWBatchUpgradeJobStep.ExecuteFileTransfer) : Supplier<CFWBatchUpgradeJobStep.Base> {
    override fun get(): CFWBatchUpgradeJobStep.Base {
        return if (step.upgradeJob.jobInfo.activate) {
            CFWBatchUpgradeJobStep.ExecuteWaitForReboot(
                upgradeJob = step.upgradeJob,
                controllerId = ControllerId.slotA
            )
        } else {
            // Setting the state here keeps jobInfo consistent with the returned Complete step.
            step.upgradeJob.jobInfo.currentState = CFWBatchUpgradeJobState.complete
            CFWBatchUpgradeJobStep.Complete()
        }

    }
}
