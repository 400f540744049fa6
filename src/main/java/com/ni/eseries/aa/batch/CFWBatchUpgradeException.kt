/*
 * Batch upgrade failure holding an ExceptionTypes reason for the HTTP status, plus a
 * CFWBatchUpgradeErrorType and parameter string for the error detail.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes

class CFWBatchUpgradeException constructor(
        val msg : String = "",
        val exceptionType: ExceptionTypes = ExceptionTypes.unexpectedError,
        val errorType : CFWBatchUpgradeErrorType = CFWBatchUpgradeErrorType.none,
        val errorParams : String = ""
) : Exception(msg) {
    /**
     * Read-only alias that returns errorParams unchanged.
     */
    val params:String
        get() = errorParams

    fun getReturnStatus() : Int {
        // Only cfwBatchUpgradeTooManyJobs gives 429, and every other reason, listed or not, ends
        // in 422.
        return when (this.exceptionType) {
            ExceptionTypes.cfwBatchUpgradeTooManyJobs -> 429
            ExceptionTypes.cfwBatchUpgradeMissingSystemIds  -> 422
            ExceptionTypes.cfwBatchUpgradeInvalidFirmwareFile  -> 422
            ExceptionTypes.cfwBatchUpgradeMissingStagedFirmware  -> 422
            ExceptionTypes.cfwBatchUpgradeOverlappedSystems  -> 422
            ExceptionTypes.cfwBatchUpgradeInvalidNvsramFile -> 422
            ExceptionTypes.cfwBatchUpgradeInvalidRequest -> 422
            else -> 422
        }
    }
}
