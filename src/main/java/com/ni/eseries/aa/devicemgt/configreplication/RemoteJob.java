/*
 * Serializable snapshot of a job's values, copied once at construction, that is sent between
 * controllers and reported from here. Every getter returns the copied value except the duration,
 * which keeps growing for a running snapshot.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.JobState;
import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import java.io.Serializable;
import java.util.Set;

/**
 * Stand-in for a job running on an alternate SAN and monitored on this controller
 */
class RemoteJob implements Job, Serializable {

    private int progress;
    private long durationInMillis;
    private long startTime;
    private int completedStepCount;
    private int failedStepCount;
    private String id;
    private Set<SystemConfigType> systemConfigTypes;
    private JobState state;

    RemoteJob(Job baseJob) {
        progress = baseJob.getProgress();
        durationInMillis = baseJob.getDurationInMillis();
        startTime = baseJob.getStartTime();
        completedStepCount = baseJob.getCompletedStepCount();
        failedStepCount = baseJob.getFailedStepCount();
        id = baseJob.getId();
        systemConfigTypes = baseJob.getSystemConfigTypes();
        state = baseJob.getState();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public long getDurationInMillis() {
        // While running, returns the larger of the reported and the locally elapsed duration, e.g.
        // a start 10 s ago with 4000 ms reported gives about 10000 ms.
        if (state == JobState.running) {
            // Compute duration based on elapsed time, as alternate's notifications get stale
            long calculatedDuration = System.currentTimeMillis() - startTime;
            if (calculatedDuration > durationInMillis) {
                return calculatedDuration;
            }
        }
        // Finished snapshots, and running ones whose reported value is larger, return the copied
        // duration unchanged.
        return durationInMillis;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public int getCompletedStepCount() {
        return completedStepCount;
    }

    @Override
    public int getFailedStepCount() {
        return failedStepCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<SystemConfigType> getSystemConfigTypes() {
        return systemConfigTypes;
    }

    @Override
    public JobState getState() {
        return state;
    }

}
