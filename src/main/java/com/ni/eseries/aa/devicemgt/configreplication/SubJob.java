package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepState;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for a group of replication steps run against one device. Subclasses report each step
 * through processStepDone, which logs, counts and may end the run by throwing.
 */
abstract class SubJob {

    private final Logger log = LoggerFactory.getLogger(SubJob.class);

    private final AtomicInteger completedStepCount = new AtomicInteger(0);
    private final AtomicInteger failedStepCount = new AtomicInteger(0);
    private final AtomicBoolean canceled = new AtomicBoolean(false);

    // Lazily initialized in getTotalStepCount()
    private int totalStepCount = Integer.MIN_VALUE;

    /**
     * Numbers are drawn from this shared counter, so the sequence spans every sub-job given the
     * same holder.
     */
    private AtomicInteger sequenceNumberHolder;

    /**
     * Written in start() and again after each step; each step's duration is measured from this
     * value.
     */
    private long lastStepCompletedTimestamp;

    // Set during initialization
    private String jobId;
    private String loggerContext;
    private StorageDevice device;
    private SystemConfig config;

    private SubJobListener subJobListener;

    // Implemented by subclasses. Used to determine the number of steps that the sub-job will execute.
    abstract int calculateTotalStepCount();

    // Override to provide initialization of subclass fields.
    void initialize() throws SanModelException {
    }

    // Should be called before start()
    void setSubJobListener(SubJobListener subJobListener) {
        this.subJobListener = subJobListener;
    }

    // Runs the sub-job (executes each sub-step)
    abstract void execute();

    // Should only be called by the job service. Calls execute() after initializing state for stopwatch logging.
    final void start() {

        // Initialize start time
        lastStepCompletedTimestamp = System.currentTimeMillis();

        // The timestamp must be set before execute() or the first step's duration would be
        // measured from zero.
        execute();
    }

    // Should only be called by the job service. Cancels the job; checked after each completed step (atomic).
    final void cancel() {
        // Does not interrupt a running step; the flag is only seen after the next step completes.
        canceled.set(true);
    }

    // Counter method for the number of steps in the sub-job. Lazy-loads the value
    final synchronized int getTotalStepCount() {
        // Example: a config with 3 volume groups gives 3 on the first call, and later calls return
        // the stored 3.
        if (totalStepCount < 0) {
            totalStepCount = calculateTotalStepCount();
        }
        return totalStepCount;
    }

    // Counter method for the number of completed steps
    final int getCompletedStepCount() {
        return completedStepCount.get();
    }

    // Counter method for the number of failed steps
    final int getFailedStepCount() {
        return failedStepCount.get();
    }

    // Getter (cached) for the storage device for this sub-job
    final StorageDevice getDevice() {
        return device;
    }

    // Getter (cached) for the system config for this sub-job
    final SystemConfig getConfig() {
        return config;
    }

    // Sets the cached storage device for this sub-job
    final void setDevice(StorageDevice device) {
        this.device = device;
    }

    // Sets the cached system config for this sub-job
    final void setConfig(SystemConfig config) {
        this.config = config;
    }

    // Sets the job ID for this job
    final void setJobId(String jobId) {
        this.jobId = jobId;
    }

    // Sets the transaction log sequence number counter holder for this job
    final void setSequenceNumberHolder(AtomicInteger sequenceNumberHolder) {
        this.sequenceNumberHolder = sequenceNumberHolder;
    }

    // Sets the specific context for the transaction log for this job.
    final void setLoggerContext(String loggerContext) {
        this.loggerContext = loggerContext;
    }

    // Should be invoked after every step is completed to handle updating counters and aborting if needed. Throws exception if needed.
    final void processStepDone(JobStepType type, String objectName, JobStepErrorType errorType, Object jobResponse) {

        log.debug("Completed job {} step {} {} on device with errorType {} ({})", jobId, type, objectName, errorType, jobResponse);

        // Sanity check - if there is an error, there should be a response
        assert errorType == JobStepErrorType.none || jobResponse != null;

        // Measure step duration
        long startTime = lastStepCompletedTimestamp;
        long endTime = System.currentTimeMillis();
        // Example: previous step ended at 1000 ms, this one at 1250 ms, so 250 ms is logged.
        long duration = endTime - startTime;

        // getAndIncrement hands out the value before incrementing, so the first step gets the
        // holder's starting value.
        int sequenceNumber = sequenceNumberHolder.getAndIncrement();

        lastStepCompletedTimestamp = endTime;

        // Write to transaction log
        StepDetailLogRecord logRecord = new StepDetailLogRecord();
        logRecord.setSequenceNumber(sequenceNumber);
        logRecord.setDurationMs(duration);
        logRecord.setType(type);
        logRecord.setObjectName(objectName);
        logRecord.setErrorType(errorType);
        logRecord.setErrorCode(jobResponse == null ? "" : jobResponse.toString());
        logRecord.setState(getJobStepState(type, errorType));

        // The record is written before counters, the listener or any exception, so a halting or
        // canceled step is still logged.
        ConfigReplicationUtilities.logReplicationEvent(jobId, loggerContext, device.getId(), logRecord);

        // Update counters
        completedStepCount.incrementAndGet();
        // A failed step counts as both completed and failed.
        if (errorType != JobStepErrorType.none) {
            failedStepCount.incrementAndGet();
        }

        // Fire the subJobUpdated event listeners
        fireSubJobUpdated();

        // Throw exception if we failed and need to halt the sub-job
        if (logRecord.getState() == JobStepState.failedAndHalted) {
            throw new JobFailedException();
        }

        // Throw exception if we have been canceled
        if (canceled.get()) {
            throw new JobCanceledException();
        }
    }

    /**
     * none gives success. Any error gives failedAndContinued for step types allowed to continue,
     * otherwise failedAndHalted.
     */
    private JobStepState getJobStepState(@Nonnull JobStepType type, @Nonnull JobStepErrorType errorType) {
        JobStepState jobStepState;

        if (errorType == JobStepErrorType.none) {
            jobStepState = JobStepState.success;
        } else {
            if (isContinueOnFailureEnabled(type)) {
                jobStepState = JobStepState.failedAndContinued;
            } else {
                jobStepState = JobStepState.failedAndHalted;
            }
        }

        return jobStepState;
    }

    private boolean isContinueOnFailureEnabled(@Nonnull JobStepType jobStepType) {

        log.debug("Job step type: {}", jobStepType);

        boolean isContinueOnFailureEnabled;

        switch (jobStepType) {
            // Logical drive steps
            case configureVolumeSettings:
            case configureVolumeCacheSettings:
            case configureVolumeMediaScanSettings:
            case assignHotSpare:
            // Global settings
            case configureSystemCacheSettings:
            case configureSystemCacheMirroringProtectionSettings:
            case configureSystemMediaScanSettings:
            case configureSystemAutoLoadBalancingSettings:
                isContinueOnFailureEnabled = true;
                break;
            // Every other step type, including createVolumeGroup, halts the sub-job on its first
            // failure.
            default:
                isContinueOnFailureEnabled = false;
        }
        return isContinueOnFailureEnabled;
    }

    private void fireSubJobUpdated() {
        // The listener is optional; without one, progress goes only to the counters and log.
        if (subJobListener != null) {
            subJobListener.subJobUpdated();
        }
    }
}
