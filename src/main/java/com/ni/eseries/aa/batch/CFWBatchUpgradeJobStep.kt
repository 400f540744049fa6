/*
 * Runs the steps of a batch firmware upgrade as a chain of state objects, each pairing an execute
 * action with a nextState transition. An Execute step builds a job configuration from the shared
 * CFWBatchUpgradeJob, opens a batch through BatchService, attaches the matching Evaluate handler,
 * starts the batch and then monitors it with a timeout specific to that step. Each Evaluate
 * handler receives a step status for one system ID, checks its HTTP status and body, and reports
 * that system back to the job as completed or failed. After a step has run, nextState returns the
 * job's completion result when there is one, and otherwise defers to a per-step NextState object;
 * Complete simply returns itself.
 */
package com.ni.eseries.aa.batch

import com.fasterxml.jackson.core.JsonProcessingException
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult
import com.ni.eseries.aa.devicemgt.model.HealthCheckResult
import com.ni.eseries.aa.devicemgt.model.MelEventHealthCheck
import com.ni.eseries.aa.devicemgt.model.ObjectGraphSyncCheck
import com.ni.eseries.aa.devicemgt.model.StorageDeviceHealthCheck
import com.ni.eseries.aa.restapi.ObjectMapperFactory
import com.ni.eseries.aa.restapi.beans.AboutResponse
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Acts only as a namespace: every state class and every completion handler is nested here and
 * holds no state of its own.
 */
class CFWBatchUpgradeJobStep {
    /**
     * Common parent of every state; concrete states override name and jobState so the job can
     * report which phase it is in.
     */
    abstract class Base() {
        /**
         * Label reported for the state; each subclass overrides it with its own label.
         */
        open val name: String = "base"
        /**
         * Phase value that corresponds to this state; it stays notStarted unless a subclass
         * overrides it, as NotStarted does by not overriding it.
         */
        open val jobState: CFWBatchUpgradeJobState = CFWBatchUpgradeJobState.notStarted
        /**
         * Set by the secondary constructor; Complete uses the no-argument constructor, so it
         * leaves this property unset.
         */
        lateinit var upgradeJob: CFWBatchUpgradeJob
        /**
         * Because javaClass is resolved at runtime, each concrete subclass logs under its own
         * class name rather than under Base.
         */
        val logger: Logger = LoggerFactory.getLogger(javaClass)

        constructor(upgradeJob: CFWBatchUpgradeJob) : this() {
            this.upgradeJob = upgradeJob
        }

        /**
         * Called after execute to choose the following state; most implementations first ask the
         * job whether it has already finished.
         */
        abstract suspend fun nextState(): Base

        /**
         * Subclasses call this first, so every run of a step logs the simple class name of the
         * state being executed.
         */
        open suspend fun execute(executor: CoroutineExecutor?) {
            logger.info("Executing state: ${this.javaClass.simpleName}")
        }
    }

    /**
     * Parent of the per-system result handlers that BatchService invokes as each system's step
     * finishes.
     */
    abstract class EvaluateBase(val upgradeJob: CFWBatchUpgradeJob) : JobStepOnCompletionHandler() {
        val logger: Logger = LoggerFactory.getLogger(javaClass)

        /**
         * The message combines a Kotlin string template for the class name with an SLF4J
         * placeholder for the system ID.
         */
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            logger.info("Job step complete, state: ${this.javaClass.simpleName}, id: {}", jobStepStatus.systemID)
        }
    }

    /**
     * Entry state; it runs nothing itself and only hands control on to the health check.
     */
    class NotStarted(upgradeJob: CFWBatchUpgradeJob) : Base(upgradeJob) {
        override val name = "notStarted"

        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            // Any value that isComplete yields takes priority; when it yields nothing, the job
            // moves straight into a fresh ExecuteHealthCheck.
            return complete.orElse(ExecuteHealthCheck(upgradeJob))
        }
    }

    /**
     * Terminal state, built without a job; because nextState returns the same instance, the
     * machine stays here once it arrives.
     */
    class Complete : Base() {
        override val name = "complete"
        override val jobState = CFWBatchUpgradeJobState.complete

        override suspend fun nextState(): Base {
            return this
        }
    }

    class ExecuteHealthCheck(upgradeJob: CFWBatchUpgradeJob) : Base(upgradeJob) {
        override val name = "executeHealthCheck"
        override val jobState = CFWBatchUpgradeJobState.healthCheck

        /**
         * Unless the job reports completion, the choice of the following state is delegated to an
         * ExecuteHealthCheckNextState wrapped around this step.
         */
        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            return complete.orElseGet(ExecuteHealthCheckNextState<Any>(this))
        }

        override suspend fun execute(executor: CoroutineExecutor?) {
            super.execute(executor)

            val jobInfo = upgradeJob.jobInfo
            val jobConfig = upgradeJob.buildHealthCheckJobConfig()
            // Every ExecuteX.execute follows the same order: create the batch, register the
            // evaluator, start the batch, then monitor it.
            val batchId = BatchService.newBatchOperation(
                    "Execute health check", jobInfo.jobId, jobConfig, executor
            )
            // The handler is registered before startBatch, so it is already in place from the
            // moment the batch begins running.
            BatchService.setJobStepOnCompletionHandler(
                    batchId, EvaluateHealthCheck(upgradeJob)
            )
            BatchService.startBatch(batchId)
            // Waits on the batch using the health-check timeout constant, which is separate from
            // the timeouts used by the other phases.
            upgradeJob.monitorBatch(batchId, upgradeJob.HEALTH_CHECK_BATCH_TIMEOUT)
        }
    }

    /**
     * Decides, for each system, whether the health-check response allows the upgrade to go on,
     * applying per-check overrides when the overall result is unsuccessful.
     */
    class EvaluateHealthCheck(upgradeJob: CFWBatchUpgradeJob) : EvaluateBase(upgradeJob) {
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            super.jobStepComplete(jobStepStatus)

            // This smart cast throws if the batch delivers a status that is not an
            // HttpJobStepStatus; after it, stepResult is usable as an HTTP result.
            jobStepStatus as HttpJobStepStatus
            // A step state other than success sends the system to the else branch, which records
            // the whole status as the failure.
            if (jobStepStatus.jobStepResultStatus == JobStepState.success) {
                val httpResult = jobStepStatus.stepResult
                val httpStatus = httpResult.httpStatusCode
                val httpBody = httpResult.httpReturnBody

                // Only a 200 response is accepted here; any other code is stored as its string, so
                // 503 would be recorded as "503".
                if (httpStatus != 200) {
                    logger.info(
                            "Failed health check batch, systemId: {}, statusCode: {}",
                            jobStepStatus.systemID,
                            httpStatus
                    )
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.invalidHttpStatus, httpStatus.toString()
                    )
                    return
                }

                if (httpBody.isEmpty()) {
                    logger.info(
                            "Failed health check batch, systemId: {}, missing body", jobStepStatus.systemID
                    )
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.emptyHttpBody, ""
                    )
                    return
                }

                // Only JsonProcessingException is turned into a recorded failure; when the
                // exception message is null, an empty string is recorded instead.
                val result = try {
                    ObjectMapperFactory.getObjectMapper()
                            .readValue(httpBody, FirmwareUpgradeHealthCheckResult::class.java)
                } catch (exception: JsonProcessingException) {
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.jsonProcessingException, exception.message ?: ""
                    )
                    return
                }

                // When the aggregate flag is true, the individual checks are not inspected at all.
                if (result.isSuccessful) {
                    logger.info("Passed health check batch, systemId: {}", jobStepStatus.systemID)
                    upgradeJob.updateCompletedJobStep(jobStepStatus.systemID, CFWBatchUpgradeJobState.healthCheckComplete)
                }
                else {
                    val failedChecks = mutableListOf<String>()
                    // Both a failed check and a failed data retrieval count as failures; any other
                    // result value passes.
                    val failResults = listOf(HealthCheckResult.failed, HealthCheckResult.failedDataRetrieval)

                    // Walks every declared field of the result class by reflection, so a newly
                    // added check field is picked up automatically if its type matches one of the
                    // branches below.
                    for (name in FirmwareUpgradeHealthCheckResult::class.java.declaredFields.map { it.name }) {
                        val field = FirmwareUpgradeHealthCheckResult::class.java.getDeclaredField(name)
                        // Needed because the declared fields may be private; without it, field.get
                        // would throw IllegalAccessException.
                        field.isAccessible = true
                        val healthCheck = field.get(result)

                        // The when has no else branch, so a field of any other type is skipped and
                        // can never fail the check.
                        when (healthCheck) {
                            is ObjectGraphSyncCheck -> {
                                logger.debug("Checking object graph sync check, result: {}", healthCheck.result)
                                // Example: a failed result with isCfwMatch true, isNvsramMatch
                                // false and an NVSRAM file present adds nothing; if any one of
                                // those three conditions is different, the check type name is
                                // added.
                                if (failResults.contains(healthCheck.result)) {
                                    // Only an NVSRAM mismatch is tolerated, and only when an NVSRAM file is part of the job
                                    if (!healthCheck.isCfwMatch || healthCheck.isNvsramMatch ||
                                                !upgradeJob.jobInfo.nvsramFile.isPresent) {
                                        failedChecks.add(healthCheck.type.name)
                                    }
                                }
                            }

                            is MelEventHealthCheck -> {
                                logger.debug("Checking MEL event check, result: {}", healthCheck.result)
                                // Finds this system's entry in the job; when no entry matches,
                                // firstOrNull gives null and the override defaults to false.
                                val sysInfo = upgradeJob.jobInfo.systemInfos.filter {
                                    it.systemId == jobStepStatus.systemID
                                }.firstOrNull()
                                val allow = sysInfo?.isAllowNonOptimalActivation ?: false
                                // A failed MEL check is ignored only when this system allows
                                // non-optimal activation.
                                if (failResults.contains(healthCheck.result) && (!allow)) {
                                    failedChecks.add(healthCheck.type.name)
                                }
                            }

                            is StorageDeviceHealthCheck -> {
                                logger.debug("Checking {}, result: {}", name, healthCheck.result)
                                // Storage-device checks have no override: every failing result is
                                // recorded.
                                if (failResults.contains(healthCheck.result)) {
                                    failedChecks.add(healthCheck.type.name)
                                }
                            }
                        }
                    }

                    // Example: a failed object-graph check that is excused as above, together with
                    // a MEL failure on a system that allows it, leaves the list empty, so the
                    // system still passes.
                    if (failedChecks.isEmpty()) {
                        logger.info("Passed health check batch with overrides, systemId: {}", jobStepStatus.systemID)
                        upgradeJob.updateCompletedJobStep(jobStepStatus.systemID, CFWBatchUpgradeJobState.healthCheckComplete)
                    }
                    else {
                        // The type names are comma-joined with no spaces, for example "A,B", and
                        // passed as the detail of the failure.
                        val failed = failedChecks.joinToString(",")
                        logger.info("Failed health check results, systemId: {}, failedChecks: {}", jobStepStatus.systemID,
                            failed)
                        upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.failedHealthCheck, failed)
                    }
                }
            }
            else {
                logger.info("Failed health check batch, systemId: {}, stepStatus: {}",
                        jobStepStatus.systemID,
                        jobStepStatus.jobStepResultStatus

                )
                // This overload takes the whole step status, not an error type and detail string.
                upgradeJob.updateFailedJobStep(
                        jobStepStatus.systemID, jobStepStatus
                )
            }
        }
    }

    /**
     * Collects data from one controller at a time; the controllerId selects which controller's
     * endpoint the batch targets.
     */
    class ExecuteDataCollection(
            upgradeJob: CFWBatchUpgradeJob, val controllerId: ControllerId
    ) : Base(upgradeJob) {

        /**
         * Declared as var rather than val, unlike most of the other states, so the label can be
         * reassigned.
         */
        override var name = "executeDataCollection"
        override val jobState = CFWBatchUpgradeJobState.dataCollection

        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            return complete.orElseGet(ExecuteDataCollectionNextState<Any>(this))
        }

        override suspend fun execute(executor: CoroutineExecutor?) {
            super.execute(executor)

            val jobInfo = upgradeJob.jobInfo
            logger.info("ExecuteDataCollection.execute: jobId: {}, controller: {}", jobInfo.jobId, controllerId.name)
            // The config comes back optional, and is empty when no system in the job has this
            // controller.
            val jobConfig = upgradeJob.buildDataCollectionJobConfig(controllerId)
            // With no matching systems, the step returns before any batch is created or monitored,
            // so no evaluator ever runs for this controller.
            if (!jobConfig.isPresent) {
                logger.warn("No systems found with the controller id {}", controllerId)
                return
            }

            val batchId = BatchService.newBatchOperation(
                    "Data collection controller ${controllerId.name}", jobInfo.jobId, jobConfig.get(), executor
            )
            BatchService.setJobStepOnCompletionHandler(
                    batchId, EvaluateDataCollection(upgradeJob, controllerId)
            )
            BatchService.startBatch(batchId)
            // This phase uses the pre-activation timeout rather than a timeout of its own.
            upgradeJob.monitorBatch(batchId, upgradeJob.PRE_ACTIVATION_BATCH_TIMEOUT)
        }
    }

    /**
     * Records each controller's server start time, taken from the response body, into that
     * system's state.
     */
    class EvaluateDataCollection(
            upgradeJob: CFWBatchUpgradeJob, val controllerId: ControllerId
    ) : EvaluateBase(upgradeJob) {
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            super.jobStepComplete(jobStepStatus)

            jobStepStatus as HttpJobStepStatus
            if (jobStepStatus.jobStepResultStatus == JobStepState.success) {
                val httpStatus = jobStepStatus.stepResult.httpStatusCode
                val httpBody =  jobStepStatus.stepResult.httpReturnBody
                // The full response body is written at info level, not only the status.
                logger.info(
                        "Evaluate data collection, systemId: {}, controller: {}, status: {}, body: {}",
                        jobStepStatus.systemID, controllerId.name, httpStatus, httpBody
                )
                if (httpStatus != 200) {
                    logger.info(
                            "Failed data collection batch, systemId: {}, controllerId: {}, statusCode: {}",
                            jobStepStatus.systemID, controllerId.name, httpStatus
                    )
                    upgradeJob.updateFailedJobStep(
                            jobStepStatus.systemID, CFWBatchUpgradeErrorType.invalidHttpStatus, httpStatus.toString()
                    )
                    return
                }
                if (httpBody.isEmpty()) {
                    logger.info(
                            "Failed data collection batch, systemId: {}, controllerId: {}, missing body",
                            jobStepStatus.systemID, controllerId.name
                    )
                    upgradeJob.updateFailedJobStep(
                            jobStepStatus.systemID, CFWBatchUpgradeErrorType.emptyHttpBody, ""
                    )
                    return
                }
                // Declared as var so that it can be assigned inside the try block; the catch
                // branch returns, so it is always set afterwards.
                var result: AboutResponse
                try {
                    result = ObjectMapperFactory.getObjectMapper().readValue(httpBody, AboutResponse::class.java)
                }
                catch (exception: JsonProcessingException) {
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.jsonProcessingException, exception.message ?: ""
                    )
                    return
                }
                logger.info("Server start time: {}, controller: {}", result.startTimestamp, controllerId)
                // A system with no state entry, or with null startTimestamps, is skipped without
                // error by the safe calls.
                val systemState = upgradeJob.jobInfo.systemStates[jobStepStatus.systemID]
                // A successful collection only stores the timestamp, keyed by controller and
                // replacing any earlier value; it does not call updateCompletedJobStep.
                systemState?.startTimestamps?.put(controllerId, result.startTimestamp)
            } else {
                logger.info("Failed data collection batch, systemId: {}, stepStatus: {}",
                        jobStepStatus.systemID,
                        jobStepStatus.jobStepResultStatus

                )
                upgradeJob.updateFailedJobStep(
                        jobStepStatus.systemID, jobStepStatus
                )
            }
        }
    }

    /**
     * Transfers the firmware files to every system in a single batch for the whole job, not once
     * per controller.
     */
    class ExecuteFileTransfer(upgradeJob: CFWBatchUpgradeJob) : Base(upgradeJob) {
        override val name = "executeFileTransfer"
        override val jobState = CFWBatchUpgradeJobState.fileTransfer

        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            return complete.orElseGet(ExecuteFileTransferNextState<Any>(this))
        }

        override suspend fun execute(executor: CoroutineExecutor?) {
            super.execute(executor)
            val jobInfo = upgradeJob.jobInfo
            val jobConfig = upgradeJob.buildFileTransferJobConfig()
            val batchId = BatchService.newBatchOperation(
                    "Execute file transfer", jobInfo.jobId, jobConfig, executor
            )
            BatchService.setJobStepOnCompletionHandler(
                    batchId, EvaluateFileTransfer(upgradeJob)
            )
            BatchService.startBatch(batchId)
            // Waits using the file-transfer timeout constant for this phase.
            upgradeJob.monitorBatch(batchId, upgradeJob.FILE_TRANSFER_BATCH_TIMEOUT)
        }
    }

    /**
     * Accepts a transfer only when the response is 204, so a 200 is still counted as a failure
     * here.
     */
    class EvaluateFileTransfer(upgradeJob: CFWBatchUpgradeJob) : EvaluateBase(upgradeJob) {
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            super.jobStepComplete(jobStepStatus)

            jobStepStatus as HttpJobStepStatus
            if (jobStepStatus.jobStepResultStatus == JobStepState.success) {
                val httpStatus = jobStepStatus.stepResult.httpStatusCode
                logger.info("Evaluate file transfer, systemId: {}, status: {}", jobStepStatus.systemID, httpStatus)
                // Unlike the health-check and data-collection handlers, this one does not read or
                // check the response body.
                if (httpStatus != 204) {
                    logger.info("Failed file transfer, systemId: {}", jobStepStatus.systemID)
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.invalidHttpStatus, httpStatus.toString()
                    )
                    return
                }
                upgradeJob.updateCompletedJobStep(
                        jobStepStatus.systemID, CFWBatchUpgradeJobState.fileTransferComplete
                )
            }
            else {
                logger.info(
                        "Failed file transfer batch, systemId: {}, stepStatus: {}",
                        jobStepStatus.systemID,
                        jobStepStatus.jobStepResultStatus

                )
                upgradeJob.updateFailedJobStep(
                        jobStepStatus.systemID, jobStepStatus
                )
            }
        }
    }

    /**
     * Activates the transferred firmware across all systems in one batch.
     */
    class ExecuteActivation(upgradeJob: CFWBatchUpgradeJob) : Base(upgradeJob) {

        override var name = "executeActivation"
        override val jobState = CFWBatchUpgradeJobState.activate

        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            return complete.orElseGet(ExecuteActivationNextState<Any>(this))
        }

        override suspend fun execute(executor: CoroutineExecutor?) {
            super.execute(executor)
            val jobInfo = upgradeJob.jobInfo
            logger.info("ExecuteActivation.execute: jobId: {}", jobInfo.jobId)
            // The activation config is built from the job; the batch label used below names file
            // transfer even though this is the activation phase.
            val jobConfig = upgradeJob.buildActivationJobConfig()
            val batchId = BatchService.newBatchOperation(
                    "Transfer firmware files", jobInfo.jobId, jobConfig, executor
            )
            BatchService.setJobStepOnCompletionHandler(
                    batchId, EvaluateActivation(upgradeJob)
            )
            BatchService.startBatch(batchId)
            upgradeJob.monitorBatch(batchId, upgradeJob.ACTIVATION_BATCH_TIMEOUT)
        }
    }

    class EvaluateActivation(upgradeJob: CFWBatchUpgradeJob) : EvaluateBase(upgradeJob) {
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            super.jobStepComplete(jobStepStatus)

            jobStepStatus as HttpJobStepStatus
            if (jobStepStatus.jobStepResultStatus == JobStepState.success) {
                val httpStatus = jobStepStatus.stepResult.httpStatusCode
                logger.info("Evaluate activation, systemId: {}, status: {}", jobStepStatus.systemID, httpStatus)
                // As with the file transfer, only a 204 counts as success and the body is ignored.
                if (httpStatus != 204) {
                    logger.info("Failed activation, systemId: {}", jobStepStatus.systemID)
                    upgradeJob.updateFailedJobStep(jobStepStatus.systemID,
                            CFWBatchUpgradeErrorType.invalidHttpStatus, httpStatus.toString()
                    )
                    return
                }
                upgradeJob.updateCompletedJobStep(
                        jobStepStatus.systemID, CFWBatchUpgradeJobState.activateComplete
                )
            } else {
                logger.info(
                        "Failed activation batch, systemId: {}, stepStatus: {}",
                        jobStepStatus.systemID,
                        jobStepStatus.jobStepResultStatus
                )
                upgradeJob.updateFailedJobStep(
                        jobStepStatus.systemID, jobStepStatus
                )
            }
        }
    }

    /**
     * Waits for one controller to come back after activation; it runs once for each controller
     * that needs it.
     */
    class ExecuteWaitForReboot(
            upgradeJob: CFWBatchUpgradeJob, val controllerId: ControllerId
    ) : Base(upgradeJob) {

        override var name = "executeWaitForReboot"
        override val jobState = CFWBatchUpgradeJobState.waitForReboot

        override suspend fun nextState(): Base {
            val complete = upgradeJob.isComplete()
            return complete.orElseGet(ExecuteWaitForRebootNextState<Any>(this))
        }

        override suspend fun execute(executor: CoroutineExecutor?) {
            super.execute(executor)
            val jobInfo = upgradeJob.jobInfo
            logger.info("ExecuteWaitForReboot.execute: jobId: {}, controller: {}", jobInfo.jobId, controllerId.name)
            // This builder returns a nullable config rather than an optional one, and gives null
            // when no system needs this controller to reboot.
            val jobConfig = upgradeJob.buildWaitForRebootJobConfig(controllerId)
            // With no config, the step returns before any batch is created, so the evaluator for
            // this controller never runs.
            if (jobConfig == null) {
                logger.warn("No systems found with the controller id {} that needs to reboot", controllerId)
                return
            }

            val batchId = BatchService.newBatchOperation(
                    "Wait-for-reboot controller ${controllerId.name}", jobInfo.jobId, jobConfig, executor
            )
            BatchService.setJobStepOnCompletionHandler(
                    batchId, EvaluateWaitForReboot(upgradeJob, controllerId)
            )
            BatchService.startBatch(batchId)
            // Waits using the wait-for-reboot timeout constant for this phase.
            upgradeJob.monitorBatch(batchId, upgradeJob.WAIT_FOR_REBOOT_BATCH_TIMEOUT)
        }
    }

    /**
     * Confirms that the reboot finished on one controller; a system is marked complete only on the
     * slotB pass.
     */
    class EvaluateWaitForReboot(
            upgradeJob: CFWBatchUpgradeJob, val controllerId: ControllerId
    ) : EvaluateBase(upgradeJob) {
        override suspend fun jobStepComplete(jobStepStatus: JobStepStatus) {
            super.jobStepComplete(jobStepStatus)

            jobStepStatus as HttpJobStepStatus
            if (jobStepStatus.jobStepResultStatus == JobStepState.success) {
                val httpStatus = jobStepStatus.stepResult.httpStatusCode
                logger.info(
                        "Evaluate wait-for-reboot, systemId: {}, controller: {}, status: {}",
                        jobStepStatus.systemID, controllerId.name, httpStatus
                )
                // A reboot wait succeeds on a 200 response, and the response body is not
                // inspected.
                if (httpStatus != 200) {
                    logger.info(
                            "Failed wait-for-reboot batch, systemId: {}, controllerId: {}, statusCode: {}",
                            jobStepStatus.systemID, controllerId.name, httpStatus
                    )
                    upgradeJob.updateFailedJobStep(
                            jobStepStatus.systemID, CFWBatchUpgradeErrorType.invalidHttpStatus, httpStatus.toString()
                    )
                    return
                }

                // The step only completes once the second controller is back
                if (controllerId == ControllerId.slotB) {
                    // A 200 on any other controller falls through without updating the job, so
                    // that system's step stays open until slotB reports back.
                    upgradeJob.updateCompletedJobStep(
                            jobStepStatus.systemID, CFWBatchUpgradeJobState.waitForRebootComplete
                    )
                }
            }
            else {
                logger.info("Failed wait-for-reboot batch, systemId: {}, stepStatus: {}",
                    jobStepStatus.systemID,
                    jobStepStatus.jobStepResultStatus

                )
                upgradeJob.updateFailedJobStep(
                        jobStepStatus.systemID, jobStepStatus
                )
            }
        }
    }
}
