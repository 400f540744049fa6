package com.ni.eseries.aa.batch

/**
 * Upgrade state of one storage system within a CFW batch upgrade job.
 * startTimestamps holds each controller's start time read before activation; a null waitForReboot
 * keeps the system in the reboot wait, only false leaves it out.
 */
data class CFWBatchUpgradeSystemState(
    val systemId: String,
    var currentJobState: CFWBatchUpgradeJobState = CFWBatchUpgradeJobState.notStarted,
    var finalJobState: CFWBatchUpgradeJobState = CFWBatchUpgradeJobState.notStarted,
    var errorType: CFWBatchUpgradeErrorType = CFWBatchUpgradeErrorType.none,
    var errorParams: String = "",
    var stepStartTime: Long = System.currentTimeMillis(),
    var startTimestamps: MutableMap<ControllerId, Long> = mutableMapOf(),
    var waitForReboot: Boolean? = null
)
