/*
 * Supplies a new CFWBatchUpgradeJob.ActivationStatusHandler on each call, as a function from
 * String.
 */
package com.ni.eseries.aa.batch

internal object ActivationJobStatusHandlerFactory : (String) -> CFWBatchUpgradeJob.ActivationStatusHandler {

    override fun invoke(failedDeviceList: String): CFWBatchUpgradeJob.ActivationStatusHandler =
        CFWBatchUpgradeJob.ActivationStatusHandler()
}
