/*
 * Final state of a system replication job: it turns each child system's job steps and the recorded
 * HTTP failures into failure entries on the master job's response. It then sends that response as
 * JSON to the replication network logger. Failed target IDs and the failure count are written back
 * onto the master job info, and nextState then moves the job to Complete.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.SystemReplMessageType
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepState
import com.ni.eseries.aa.restapi.beansgen.SystemReplicationFailureEntry
import java.util.ArrayList
import java.util.logging.Level

class WritingLogs (sysReplJob: SysReplicationJob, val status : BatchStatus) : StateBase(sysReplJob) {

    override fun nextState(): StateBase {
        return Complete("Done")
    }

    override suspend fun execute() {
        super.execute()
        with(sysReplJob){
            jobInfo.currentState = SysReplJobState.gatheringLogStatus
            val logger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.systemReplLogger)
            // Kept under a separate name because the destructured jobInfo in the lambda below
            // hides the master job's jobInfo.
            val masterJobInfo = jobInfo
            val failureEntries: ArrayList<SystemReplicationFailureEntry> = ArrayList()
            val sysRepResponse = buildParentResponseData(jobInfo)
            logger.setIdAndContext("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", masterJobInfo.loggerContext)
            // parseJobInfo turns each status entry into a (systemId, jobInfo) pair; pairs whose id
            // is undefinedJobInfo are skipped.
            status.jobStepStatus.map(sysReplJob.parseJobInfo).filter { it.second.id != undefinedJobInfo }
                    .forEach { (systemId, jobInfo) ->
                        val steps = jobInfo.steps
                        steps.filter {
                            !listOf(JobStepState.success, JobStepState.failedAndContinued).contains(it.state)
                        }
                                .forEach {
                                    masterJobInfo.failedTargetIds.add(systemId)
                                    // The count goes up once per failing step, not per system, so
                                    // a system with two failed steps adds 2.
                                    ++masterJobInfo.systemFailureCount
                                    failureEntries.add(mapFailureEntryFromJobStep(systemId, it))
                                }
                    }
            // HTTP failures are added after the step failures and do not change
            // systemFailureCount.
            failureEntries.addAll(jobInfo.failedTargetHttpStatus.map { mapFailureEntryFromFailedHttp(it.key, it.value) })
            sysRepResponse.failureEntries = failureEntries
            sysRepResponse.systemFailureCount = masterJobInfo.systemFailureCount
            val logData = ObjectMapperFactory.getObjectMapper().writeValueAsString(sysRepResponse)
            logger.log(Level.ALL, SystemReplMessageType.PROXY_REPL_LOG.name, logData)
        }
    }
}
