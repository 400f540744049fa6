package com.ni.eseries.aa.batch

import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.coroutines.sync.Mutex

/**
 * Defaults describe a step not yet run: jobStepId -1, state notStarted, no retries. The mutex is
 * left out of JSON.
 */
data class HttpJobStepStatus(
    override var jobStepId: Int = -1,
    override var stepSequenceNum: Int = 0,
    override var jobName: String = "",

    override var complete: Boolean = false,
    override var percentComplete: Int = 0,

    // override these from JobStepStatus, if needed, when creating an instance of this
    override var systemID: String = "",
    override var systemName: String = "",
    override var execPath: String = "",
    override var verb: String = "",

    // time taken to execute step, in milliseconds
    override var stepExecutionTimeMillis: Long = 0L,

    // number of retries remaining; begins at zero
    override var retriesLeft: Int = 0,
    override var retriesAttempted: Int = 0,

    override var jobStepResultStatus: JobStepState = JobStepState.notStarted,

    // This may be used to lock access to status object
    @JsonIgnore
    override var mutex: Mutex = Mutex(),
    override var jobKey: String = "",        // HTTP status key into job
    override var auditLogContext: String = "",

    // result, status of job step executed via HTTP
    override var stepResult: HttpJobStepResult = HttpJobStepResult(),

    )
    : JobStepStatus
{
    // Returns a shallow copy, so mutex and stepResult are the same instances in the clone and the
    // original; locking either object's mutex also blocks the other.
    override fun clone() : HttpJobStepStatus
    {
        return ( this.copy() )

    }

}
