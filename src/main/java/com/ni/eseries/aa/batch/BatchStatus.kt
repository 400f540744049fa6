package com.ni.eseries.aa.batch

import java.util.ArrayList
import java.util.Date

/**
 *  This class represents the status of the batch that is returned to the calling interface.
 */
data class BatchStatus constructor(
        // Name of the batch
        var batchName : String = "",

        // User specified group name used by the caller to group batch requests.
        var batchGroupId : String = "",

        // The unique ID that is used to identify a running job.
        var batchId: Long = -1,

        // URL of the result of the batch job
        var url : String = "",

        // Date of creation of the batch operation.
        var startTime : Date = Date(),

        // Percentage complete between 0-100.
        var percentComplete : Int = 0,

        // Status of this batch request
        var batchState : JobStateEnum = JobStateEnum.notStarted,

        // Number of system jobs in this batch request
        var numberJobs : Int = 0,

        // Number of systemIds in this batch request
        var numberSystemIds : Int = 0,

        // List of system IDs
        var systemIds : List<String> = ArrayList(),

        // Number of steps in this batch request
        var numberJobSteps : Int = 0,

        // Status of each job step
        var jobStepStatus: ArrayList<JobStepStatus> = arrayListOf()
)
