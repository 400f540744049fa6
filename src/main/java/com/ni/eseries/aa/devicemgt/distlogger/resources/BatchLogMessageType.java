/*
 * Lists the message kinds logged over a batch job's life.
 */
package com.ni.eseries.aa.devicemgt.distlogger.resources;

public enum BatchLogMessageType {
  BATCH_JOB_STARTED,
  BATCH_END_SUMMARY,
  BATCH_JOB_EXECUTION_FAILED,
  BATCH_JOB_RETRY
}
