/*
 * Runs one HTTP job by splitting it into one step per configured system and launching each step as
 * its own coroutine on the shared executor. execute builds the steps, numbers them with ids from
 * the batch builder and tags each step status with this job's key, then launches them all. release
 * and retryStep later reach the same steps through jobSteps by those ids. A retry first looks up
 * that system's strategy and goes ahead only if the strategy allows it; it then writes a retry
 * entry to the batch network logger and re-runs the step. Each step is given the channel passed to
 * this job.
 */
package com.ni.eseries.aa.batch

import com.ni.eseries.aa.devicemgt.connection.ManagedPath
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory
import com.ni.eseries.aa.devicemgt.distlogger.resources.BatchLogMessageType

import java.util.LinkedHashMap
import java.util.Optional
import java.util.UUID
import java.util.logging.Level

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class HttpJobImpl(private val jobConfig: HttpJobConfig, val executor: CoroutineExecutor,
                  private val channel: Channel<JobStepStatus>, private val builder: Batch) : Job() {

    /**
     * Keyed by the batch-wide step id. LinkedHashMap keeps insertion order, so steps launch in the
     * order of jobConfig.systemIds.
     */
    val jobSteps: MutableMap<Int, HttpJobStep> = LinkedHashMap<Int,HttpJobStep>()
    /**
     * A random per-instance key stamped into every step status, tying each step back to this job.
     */
    override val jobKey = UUID.randomUUID().toString()
    /**
     * execute sets this to starting, and nothing in this class moves it further.
     */
    var state = JobStateEnum.notStarted
    val log: Logger = LoggerFactory.getLogger(javaClass)

    override suspend fun execute() {
        val factory: DeviceManagerFactory
        val mgr: DeviceManager

        factory = DeviceManagerFactory.getInstance()
        mgr = factory.getDeviceManager()

        state = JobStateEnum.starting

        var newStepId = 0

        for (id in jobConfig.systemIds) {
            val devName = mgr.getDevice(id).name
            val step = HttpJobStep(jobConfig, id, devName, builder.auditLogContext, channel)
            // Ids come from the batch builder, not from a local counter, so the initial 0 of
            // newStepId is never used.
            newStepId = builder.getNextStepId()
            step.getStepStatus().jobStepId = newStepId
            step.getStepStatus().jobName = jobConfig.jobName + "-" + newStepId
            step.getStepStatus().jobKey = jobKey

            // If the builder returns an id that is already present, the new step is dropped and
            // the existing one is kept.
            if (!jobSteps.containsKey(newStepId))
                jobSteps[newStepId] = step
        }

        // Steps launch only after all of them are built, so jobSteps is complete before any step
        // runs. execute does not wait for the launched steps to finish.
        jobSteps.forEach { _, step ->
            executor.launch(executor.context) {
                log.debug("Starting job step systemID: {}", step.systemId)
                step.execute()
            }
        }
    }

    override fun release() {
        // Release is passed on to every step in the map.
        jobSteps.forEach { _, job -> job.release() }
    }

    override fun getRetryStrategy(systemId: String): StepPathStrategy<Map<ManagedPath.ControllerAlias, String>, HttpJobStepStatus, String, ProcessingStatus, Optional<String>> {
        // getValue throws NoSuchElementException when no strategy is configured for systemId.
        return jobConfig.retryStrategy.getValue(systemId)
    }

    /**
     * Initiate a job step retry.
     *
     * @param     jobStepId - step identifier
     */
    override suspend fun retryStep(jobStepId: Int) {
        val step = jobSteps[jobStepId]

        // A step id this job does not know is ignored without error.
        if (step != null) {
            val strategy = this.getRetryStrategy(step.systemId)

            // When shouldRetry is false, nothing is launched or logged.
            if (strategy.shouldRetry()) {
                executor.launch(executor.context) {
                    // retryPrep runs inside the coroutine, before the log entries and the
                    // re-execution.
                    strategy.retryPrep()

                    log.debug("Retrying jobStep {}, retries left: {}, retries attempted: {}, system: {}",
                            jobStepId, step.getStepStatus().retriesLeft, step.getStepStatus().retriesAttempted, step.systemId)

                    // The cast is needed to reach jobName, which execute set to jobName-stepId.
                    val stepFriendlyName = (step.getStepStatus() as HttpJobStepStatus).jobName
                    val logger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.batchLogger)
                    logger.setIdAndContext(BatchService.batchLogDevId, builder.auditLogContext)
                    logger.log(Level.ALL, BatchLogMessageType.BATCH_JOB_RETRY.name, arrayOf(stepFriendlyName, jobStepId,
                            step.getStepStatus().retriesAttempted, step.getStepStatus().retriesLeft, step.systemId,
                            step.getStepStatus().execPath))
                    // Re-runs the same step object, so its existing status fields are reused.
                    step.execute()
                }
            }
        }
    }
}
