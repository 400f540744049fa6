/*
 * Batch service failure whose reason is mapped to an HTTP status by getReturnStatus, with 422 for
 * any unlisted reason.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes

class BatchServiceException(val msg: String = "",
                            val reason: ExceptionTypes = ExceptionTypes.unexpectedError,
                            vararg val params: String ) : Exception(msg) {

    fun getReturnStatus() : Int {
        return when (reason) {
            // This and batchTooManyBatches both give 429, so the status alone cannot tell them
            // apart.
            ExceptionTypes.batchOneJobAllowed  -> 429
            ExceptionTypes.batchExcessivePayloadSize -> 413
            ExceptionTypes.batchTooManyBatches -> 429
            ExceptionTypes.batchNoPerms -> 401
            else -> 422
        }
    }
}
