/*
 * Lists the kinds of batch upgrade failure, each paired with a fixed string key through
 * propertyKey.
 */
package com.ni.eseries.aa.batch

/**
 * propertyKey holds one constant key per value, and none is the value meaning no error occurred.
 */
enum class CFWBatchUpgradeErrorType(val propertyKey: String) {
    none( "BATCH_UPGRADE_NO_ERROR" ),
    missingBatchData ("BATCH_UPGRADE_MISSING_BATCH_DATA"),
    batchTimeout("BATCH_UPGRADE_BATCH_TIMEOUT"),
    illegalBatchOpStateDetected("BATCH_UPGRADE_ILLEGAL_OP_STATE"),
    batchError ("BATCH_UPGRADE_BATCH_ERROR"),
    batchCancelled("BATCH_UPGRADE_BATCH_CANCELLED"),
    /**
     * Connection timeout and connection error are separate values, so each can be reported with
     * its own key.
     */
    connectionTimeout ("BATCH_UPGRADE_CONNECTION_TIMEOUT"),
    connectionError ("BATCH_UPGRADE_CONNECTION_ERROR"),
    jsonProcessingException("BATCH_UPGRADE_JSON_ERROR"),
    communicationsError("BATCH_UPGRADE_COMMUNICATIONS_ERROR"),
    invalidHttpStatus ("BATCH_UPGRADE_INVALID_HTTP_STATUS"),
    emptyHttpBody("BATCH_UPGRADE_EMPTY_HTTP_BODY"),
    uncaughtError("BATCH_UPGRADE_UNCAUGHT_ERROR"),
    failedHealthCheck("BATCH_UPGRADE_FAILED_HEALTH_CHECK");
}
