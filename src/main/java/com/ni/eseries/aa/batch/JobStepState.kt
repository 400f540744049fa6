/*
 * JobStepStatus.jobStepResultStatus holds one of these seven job step states.
 */
package com.ni.eseries.aa.batch

enum class JobStepState {
  notStarted,
  inProgress,
  success,
  failed,
  cancelled,
  timeout,
  connectFailed;
}
