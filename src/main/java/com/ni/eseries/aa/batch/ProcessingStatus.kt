package com.ni.eseries.aa.batch

enum class ProcessingStatus {
  success,
  executionSocketError,                   // connection error when running the job
  executionOtherError,                    // job runner errors (request generation, etc)
  cancelled,
  responseProcessingError,                // response processing threw an error
  undefinedError,                         // batch op generated null result data
  failed,                                 // step execution failed, need to examine result data for details

  /**
   * The TLS handshake or certificate failed while the step was running.
   */
  executionSSLError;
}
