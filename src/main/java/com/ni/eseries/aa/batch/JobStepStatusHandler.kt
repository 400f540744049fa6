/*
 * Supplies overridable success and error hooks for a job step; both defaults ignore every other
 * argument and return the given processing status unchanged, so subclasses override only what they
 * need.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import java.util.Optional

open class JobStepStatusHandler {
  open suspend fun handleSuccess(
    status: JobStepStatus,
    retryStrategy: StepPathStrategy<
      Map<ManagedPath.ControllerAlias, String>,
      HttpJobStepStatus,
      String,
      ProcessingStatus,
      Optional<String>
      >,
    processingStatus: ProcessingStatus
  ): ProcessingStatus {
    return processingStatus
  }

  /**
   * The exception is unused here; an override decides whether the failure changes the returned
   * status.
   */
  open suspend fun handleError(
    status: JobStepStatus,
    retryStrategy: StepPathStrategy<
      Map<ManagedPath.ControllerAlias, String>,
      HttpJobStepStatus,
      String,
      ProcessingStatus,
      Optional<String>
      >,
    exception: Throwable,
    processingStatus: ProcessingStatus
  ): ProcessingStatus {
    return processingStatus
  }
}
