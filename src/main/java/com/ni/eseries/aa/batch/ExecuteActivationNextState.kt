/*
 * After activation, the next step is always the wait for controller A to reboot, whatever the
 * job's settings.
 */
package com.ni.eseries.aa.batch

import java.util.function.Supplier

class ExecuteActivationNextState<T>(private val step: CFWBatchUpgradeJobStep.ExecuteActivation) : Supplier<CFWBatchUpgradeJobStep.Base> {
    override fun get(): CFWBatchUpgradeJobStep.Base {
        return CFWBatchUpgradeJobStep.ExecuteWaitForReboot(
            upgradeJob = step.upgradeJob,
            controllerId = ControllerId.slotA
        )
    }
}
