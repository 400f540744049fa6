/*
 * Subclasses receive a finished job step's status through one suspending callback.
 */
package com.ni.eseries.aa.batch

abstract class JobStepOnCompletionHandler() {
  abstract suspend fun jobStepComplete(jobStepStatus: JobStepStatus)
}
