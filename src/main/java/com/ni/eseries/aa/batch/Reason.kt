package com.ni.eseries.aa.batch

/** Reason for stopping this job. */
enum class Reason {
  missingBatchData,
  failedToRetrieveSystemConfig,
  timeoutWaitingForBatchOpCompletion,
  illegalBatchOpStateDetected,
  cancelled,
  jsonProcessingException,
  jsonParseException,
  jsonMappingException,
  ioException,
  /**
   * Only this value means the job was not stopped.
   */
  noError,                                        // Not stopping or stopped
  unexpectedStateDuringProcessing,                // Programming error
  uncaughtError;
}
