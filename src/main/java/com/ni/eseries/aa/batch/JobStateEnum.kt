package com.ni.eseries.aa.batch

/**
 * Represents the Job State
 */
enum class JobStateEnum {
    /**
     * State of the job if it is just created and not started
     */
    notStarted,
    // At least one job step is started
    starting,
    running,
    /**
     * All job steps reported complete, cancelled, failed, and/or errored state.
     */
    complete,
    /**
     * A request has been made to cancel the job.
     */
    cancelled,
}
