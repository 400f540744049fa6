/*
 * Holds the details of one completed replication step in a mutable bean, filled through setters
 * and read through getters. processStepDone in SubJob builds one per step and passes it to the
 * replication event log.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import com.ni.eseries.aa.restapi.beans.configreplication.JobStepErrorType;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepState;
import com.ni.eseries.aa.restapi.beans.configreplication.JobStepType;

public class StepDetailLogRecord implements LogRecord {

    /**
     * Taken from a shared counter with getAndIncrement, so records drawn from one counter get
     * increasing numbers in completion order.
     */
    private int sequenceNumber;
    private JobStepType type;
    private String objectName;
    /**
     * Milliseconds since the previous step ended, or since start() for the first step; a step
     * ending 250 ms after the prior one stores 250.
     */
    private long durationMs;
    /**
     * success when errorType is none; otherwise failedAndContinued or failedAndHalted, depending
     * on the step type.
     */
    private JobStepState state;
    private JobStepErrorType errorType;
    /**
     * The response's toString() value, or an empty string when there was no response.
     */
    private String errorCode;

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public JobStepType getType() {
        return type;
    }

    public void setType(JobStepType type) {
        this.type = type;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public JobStepState getState() {
        return state;
    }

    public void setState(JobStepState state) {
        this.state = state;
    }

    public JobStepErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(JobStepErrorType errorType) {
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public LogRecordType getRecordType() {
        // The same constant for every instance, so a reader can tell step records apart from other
        // LogRecord kinds.
        return LogRecordType.stepDetail;
    }
}
