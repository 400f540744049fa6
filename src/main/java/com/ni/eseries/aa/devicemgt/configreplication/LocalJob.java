/*
 * LocalJob replicates a configuration onto one storage device as a list of subjobs, one per
 * requested config type, which the constructor builds and initializes. run() records the start,
 * starts each subjob in turn on the calling thread, then sets the final state and writes an end
 * record. Progress, step counts and duration are summed live over the subjobs. Subjob updates come
 * back through subJobUpdated and, like start and end, are forwarded to the JobListener. cancel()
 * only passes the request to the subjobs; the resulting state comes from whichever exception ends
 * run().
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.configreplication.JobState;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfig;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a replication job with subjobs
 *
 */
public class LocalJob implements Job, SubJobListener, Runnable {

    private final Logger log = LoggerFactory.getLogger(LocalJob.class);

    /**
     * Generated once per job and handed to every subjob, so all start, step and end events of this
     * job share one logging context.
     */
    private final String loggerContext;
    private final StorageDevice device;
    private final String id;
    private final List<SubJob> subJobs;
    private Set<SystemConfigType> types;
    private final SystemConfig config;
    private final JobListener jobListener;
    /**
     * Starts as running even before run() is called, so getProgress computes from the subjobs
     * until run() sets completed, failed or canceled.
     */
    private JobState state = JobState.running;
    /**
     * Zero means not started yet; getDurationInMillis relies on this.
     */
    private long startTime;
    /**
     * Zero means still running, so getDurationInMillis measures against the current time instead.
     */
    private long endTime;

    /**
     * @param device A storage device to replicate configuration on
     * @param id The UUID associated with this job
     * @param types A completely resolved list of {@link SystemConfigType}s NOT including all
     * @param config Configuration to replicate on the target storage device
     * @param jobListener Listener interested in job status updates
     * @throws SanModelException if a mini-job cannot be created for a type
     */
    LocalJob(
            @Nonnull final StorageDevice device,
            @Nonnull final String id,
            @Nonnull final Set<SystemConfigType> types,
            @Nonnull final SystemConfig config,
            @Nonnull final JobListener jobListener) throws SanModelException {
        this.device = device;
        this.id = id;
        this.config = config;
        this.types = types;
        this.jobListener = jobListener;
        loggerContext = NetworkLoggerFactory.getInstance().getLogger(LoggerType.systemConfigLogger).generateContext();
        // Must come last, because buildSubJobs hands id, device, config and loggerContext to each
        // subjob and these must already be assigned.
        this.subJobs = buildSubJobs(types);
    }

    @Override
    public int getProgress() {
        // A finished job, even a failed or canceled one, reports 100 regardless of how many steps
        // actually completed.
        if (state != JobState.running) {
            // keep progress at 100 if state is not running anymore
            return 100;
        }
        int totalCount = 0;
        int completedCount = 0;
        for (SubJob subJob : subJobs) {
            totalCount += subJob.getTotalStepCount();
            completedCount += subJob.getCompletedStepCount();
        }
        // Integer percentage rounded down, e.g. 7 of 20 steps gives 700 / 20 = 35; with no steps
        // at all it returns 0 instead of dividing by zero.
        return totalCount == 0 ? 0 : completedCount * 100 / totalCount;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public int getCompletedStepCount() {
        int completedCount = 0;
        for (SubJob subJob : subJobs) {
            completedCount += subJob.getCompletedStepCount();
        }
        return completedCount;
    }

    @Override
    public int getFailedStepCount() {
        int failedCount = 0;
        for (SubJob subJob : subJobs) {
            failedCount += subJob.getFailedStepCount();
        }
        return failedCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<SystemConfigType> getSystemConfigTypes() {
        return types;
    }

    /**
     * Command all subjobs to cancel
     */
    void cancel() {
        for (SubJob subJob : subJobs) {
            subJob.cancel();
        }
    }

    @Override
    public long getDurationInMillis() {
        if (startTime == 0) {
            return 0;
        }
        long endingTime = endTime;
        if (endingTime == 0) {
            return System.currentTimeMillis() - startTime;
        }
        return endingTime - startTime;
    }

    @Override
    public void run() {
        // Runs before any subjob, so startTime is set and the start record is logged before the
        // first step.
        processJobStart();
        try {
            for (SubJob subJob : subJobs) {
                // Subjobs run one after another in build order; the first JobFailedException or
                // JobCanceledException stops the remaining subjobs from starting.
                subJob.start();
            }
            // Reached only when every subjob returned normally.
            state = JobState.completed;
        } catch (JobFailedException e) {
            state = JobState.failed;
            return;
        } catch (JobCanceledException e) {
            state = JobState.canceled;
            return;
        } finally {
            // The finally block runs after the catch blocks set the state, so the end record
            // always carries the final state; any other runtime exception also reaches it, with
            // state still running.
            processJobDone();
        }
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public JobState getState() {
        return state;
    }

    /**
     * A subjob has updated state
     */
    @Override
    public void subJobUpdated() {
        // Each subjob change is reported to the listener as an update of the whole job.
        fireJobUpdated();
    }

    private void fireJobUpdated() {
        if (jobListener != null) {
            jobListener.jobUpdated(this);
        }
    }

    private void processJobStart() {
        log.debug("Started job {} on device {} with types {}", id, device.getId(), toString(types));
        startTime = System.currentTimeMillis();
        JobStartLogRecord logRecord = new JobStartLogRecord();
        logRecord.setId(id);
        logRecord.setTypes(types);
        logRecord.setConfig(config);
        ConfigReplicationUtilities.logReplicationEvent(id, loggerContext, device.getId(), logRecord);
        fireJobUpdated();
    }

    private void processJobDone() {
        this.endTime = System.currentTimeMillis();
        int stepCount = 0;
        int failedStepCount = 0;
        for (SubJob subJob : subJobs) {
            stepCount += subJob.getCompletedStepCount();
            failedStepCount += subJob.getFailedStepCount();
        }
        JobEndLogRecord logRecord = new JobEndLogRecord();
        logRecord.setId(id);
        logRecord.setDurationMs(endTime - startTime);
        logRecord.setStepCount(stepCount);
        logRecord.setFailedStepCount(failedStepCount);
        // Always 100 in the end record, matching what getProgress returns once the state has left
        // running.
        logRecord.setPercentComplete(100);
        logRecord.setFinalState(state);
        log.debug("job {} completed {} steps ({} failed) in {} millis with final state {}", id, logRecord.getStepCount(), logRecord.getFailedStepCount(), logRecord.getDurationMs(), logRecord.getFinalState());
        ConfigReplicationUtilities.logReplicationEvent(id, loggerContext, device.getId(), logRecord);
        fireJobUpdated();
    }

    private String toString(final Collection<?> collection) {
        return collection.stream().map(Object::toString).collect(Collectors.joining(","));
    }

    /**
     * Builds the list of minijobs needed for the configured replication for this
     * device.
     *
     * @throws SanModelException if a job cannot be created for a type
     */
    private List<SubJob> buildSubJobs(Set<SystemConfigType> types) throws SanModelException {

        List<SubJob> subJobs = new ArrayList<>();
        // One counter starting at 1 is shared by all subjobs, so sequence numbers continue across
        // subjobs instead of restarting in each.
        AtomicInteger sequenceNumberHolder = new AtomicInteger(1);
        // Subjob order follows the set's iteration order; for the EnumSet that ReplicationEngine
        // passes, that is the enum's declaration order.
        for (SystemConfigType type : types) {
            switch (type) {

                case volumeGroups:
                    subJobs.add(new VolumeGroupSubJob());
                    break;

                case pools:
                    subJobs.add(new PoolSubJob());
                    break;

                case volumes:
                    subJobs.add(new VolumeSubJob());
                    break;

                case hotSpares:
                    subJobs.add(new HotSpareSubJob());
                    break;

                case arraySettings:
                    subJobs.add(new ArraySettingsSubJob());
                    break;


                // Any other type, including all, is logged and skipped; with assertions enabled it
                // fails here instead.
                default:
                    log.warn("unexpected SystemConfigType {} for job {}, ignoring", type, id);
                    assert false: type;
                    break;
            }
        }

        // Common subJob init
        for (SubJob subJob : subJobs) {
            // Every setter runs before initialize(), so initialize sees the job id, device,
            // config, shared counter, context and listener.
            subJob.setJobId(id);
            subJob.setDevice(device);
            subJob.setConfig(config);
            subJob.setSequenceNumberHolder(sequenceNumberHolder);
            subJob.setLoggerContext(loggerContext);
            // Registers this job as the listener, which routes subjob updates through
            // subJobUpdated to the JobListener.
            subJob.setSubJobListener(this);
            subJob.initialize();
        }

        return subJobs;
    }
}
