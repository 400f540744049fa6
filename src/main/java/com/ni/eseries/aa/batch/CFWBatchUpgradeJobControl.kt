package com.ni.eseries.aa.batch

/**
 * Job control fields
 */
data class CFWBatchUpgradeJobControl(var cancel: Boolean = false)
