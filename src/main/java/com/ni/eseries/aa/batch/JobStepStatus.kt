package com.ni.eseries.aa.batch

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import kotlinx.coroutines.sync.Mutex

/**
 * Only HttpJobStepStatus is registered, so JSON for any other implementation fails to read back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes(
  JsonSubTypes.Type(value = HttpJobStepStatus::class, name = "HttpJobStepStatus")
)
/**
 * The "type" property in the JSON picks the concrete class when reading.
 */
interface JobStepStatus {

  var jobStepId: Int                              // The internal jobstep id
  var jobName: String
  var complete: Boolean
  var stepSequenceNum: Int
  var percentComplete: Int
  var systemID: String
  var systemName: String
  var execPath: String                            // The path associated with the step
  var verb: String                                // The HTTP verb associated with the step
  var stepExecutionTimeMillis: Long
  var retriesLeft: Int
  var retriesAttempted: Int
  var jobStepResultStatus: JobStepState
  var mutex: Mutex
  var jobKey: String
  var auditLogContext: String                    // Audit logging context string

  /**
   * clone gives a separate status object to hand out.
   */
  val stepResult: JobStepResultData

  fun clone(): JobStepStatus
}
