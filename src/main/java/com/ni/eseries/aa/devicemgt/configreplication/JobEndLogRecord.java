/*
 * Bean for the jobEnd replication log record, holding a job's final state, step and failed step
 * counts, percent complete, duration in milliseconds and job id. Jackson serializes it through its
 * getters, and logReplicationEvent writes it behind the "jobEnd" prefix.
 * extractReplicationLogRecord parses it back, and getLogRecordsForJob matches its id to choose the
 * run.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.JobState;

public class JobEndLogRecord implements LogRecord {
    private JobState finalState;
    private int stepCount;
    private int failedStepCount;
    private int percentComplete;
    private long durationMs;
    private String id;

    public JobState getFinalState() {
        return finalState;
    }

    public void setFinalState(JobState finalState) {
        this.finalState = finalState;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getFailedStepCount() {
        return failedStepCount;
    }

    public void setFailedStepCount(int failedStepCount) {
        this.failedStepCount = failedStepCount;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public LogRecordType getRecordType() {
        // The record type is fixed, and its name is both the prefix that logReplicationEvent
        // writes and the prefix that selects this class when the text is parsed.
        return LogRecordType.jobEnd;
    }
}
