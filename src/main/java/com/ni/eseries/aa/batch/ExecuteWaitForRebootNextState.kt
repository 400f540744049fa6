/*
 * Waits for controller A's reboot and then controller B's; once B's step is done, the job is
 * marked complete and Complete is returned.
 */
package com.ni.eseries.aa.batch

import java.util.function.Supplier

class ExecuteWaitForRebootNextState<T>(private val step: CFWBatchUpgradeJobStep.ExecuteWaitForReboot) : Supplier<CFWBatchUpgradeJobStep.Base> {
    override fun get(): CFWBatchUpgradeJobStep.Base {
        // Any value other than slotA, that is slotB, ends the job.
        return if (step.controllerId == ControllerId.slotA) {
            CFWBatchUpgradeJobStep.ExecuteWaitForReboot(
                upgradeJob = step.upgradeJob,
                controllerId = ControllerId.slotB
            )
        } else {
            step.upgradeJob.jobInfo.currentState = CFWBatchUpgradeJobState.complete
            CFWBatchUpgradeJobStep.Complete()
        }
    }
}
