package com.ni.eseries.aa.batch

/**
 * Abstract configuration object to represent a single job inside of a larger operation.
 *
 */
interface JobConfig {
    /**
     * JobFactory dispatches on the concrete type. Only HttpJobConfig is accepted.
     */
    var jobName: String
}
