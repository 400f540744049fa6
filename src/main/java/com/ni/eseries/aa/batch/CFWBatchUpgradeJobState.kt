package com.ni.eseries.aa.batch

import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradePhase
import com.ni.eseries.aa.restapi.beansgen.CFWBatchUpgradeState

/**
 * Each state is an enum which reflects the state of the batch upgrade job as a whole.
 *
 * Whenever adding a new state make sure to add it to the corresponding response states.
 */
enum class CFWBatchUpgradeJobState(
    val inprogress: Boolean,
    val responseState: CFWBatchUpgradeState,
    val responsePhase: CFWBatchUpgradePhase
) {
    /**
     * Counts as in progress before any work starts.
     */
    notStarted(true, CFWBatchUpgradeState.notStarted, CFWBatchUpgradePhase.none),
    healthCheck(true, CFWBatchUpgradeState.running, CFWBatchUpgradePhase.healthCheck),
    /**
     * Complete here means this phase only; inprogress stays true because the job continues.
     */
    healthCheckComplete(true, CFWBatchUpgradeState.complete, CFWBatchUpgradePhase.healthCheck),
    /**
     * Reported as the fileTransfer phase, so clients see no separate data collection phase.
     */
    dataCollection(true, CFWBatchUpgradeState.running, CFWBatchUpgradePhase.fileTransfer),
    fileTransfer(true, CFWBatchUpgradeState.running, CFWBatchUpgradePhase.fileTransfer),
    fileTransferComplete(true, CFWBatchUpgradeState.complete, CFWBatchUpgradePhase.fileTransfer),
    activate(true, CFWBatchUpgradeState.running, CFWBatchUpgradePhase.activate),
    activateComplete(true, CFWBatchUpgradeState.complete, CFWBatchUpgradePhase.activate),
    waitForReboot(true, CFWBatchUpgradeState.running, CFWBatchUpgradePhase.waitForReboot),
    waitForRebootComplete(true, CFWBatchUpgradeState.complete, CFWBatchUpgradePhase.waitForReboot),

    // Final States
    complete(false, CFWBatchUpgradeState.complete, CFWBatchUpgradePhase.complete),
    /**
     * Reports the complete phase like success; only the response state tells them apart.
     */
    cancelled(false, CFWBatchUpgradeState.cancelled, CFWBatchUpgradePhase.complete),
    failed(false, CFWBatchUpgradeState.failed, CFWBatchUpgradePhase.complete)
}
