/*
 * Exception carrying a message, an ExceptionTypes reason, string parameters and an internal
 * Reason, and mapping the reason to an HTTP-style status code.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes

class ReplicationServiceException(
    val msg: String = "",
    val reason: ExceptionTypes = ExceptionTypes.unexpectedError,
    vararg val params: String
) : Exception(msg) {
    var internalReason: Reason = Reason.noError

    /**
     * Built this way, reason stays unexpectedError, so getReturnStatus returns 422.
     */
    constructor(msg: String = "", reason: Reason = Reason.noError, vararg p: String) : this(msg, ExceptionTypes.unexpectedError, *p) {
        internalReason = reason
    }

    fun getReturnStatus(): Int {
        return when(reason) {
            // This is the only case that yields 429.
            ExceptionTypes.sysReplTooManyJobs -> 429
            ExceptionTypes.sysReplJobNotFound -> 422
            ExceptionTypes.sysReplOverlappedTargets -> 422
            ExceptionTypes.sysReplInvalidId -> 422
            ExceptionTypes.sysReplSourceTargetIdOverlap -> 422
            else -> 422
        }
    }
}
