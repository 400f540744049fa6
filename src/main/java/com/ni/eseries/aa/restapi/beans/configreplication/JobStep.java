/*
 * Records one executed step of a replication job: its position, the kind of operation, the object
 * it touched, its timing, its outcome and any error details. The step's state shows whether a
 * failure halted the job or let it continue, and errorType together with errorCode explain the
 * failure.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel(description = "Information about a replication job step")
public class JobStep {

    /**
     * Orders the step within its job. This class does not check that numbers are unique or
     * contiguous.
     */
    @ApiModelProperty(required = true, value = "Sequence number of the this job step within the job")
    private int sequenceNumber;

    @ApiModelProperty(required = true, value = "Type of the job step")
    private JobStepType type;

    @ApiModelProperty(required = true, value = "Name of the affected object")
    private String objectName;

    @ApiModelProperty(required = true, value = "Time the job step was started")
    private Date startTime;

    @ApiModelProperty(required = true, value = "Total duration of the job step in milliseconds.")
    private long durationMs;

    @ApiModelProperty(required = true, value = "State of the job step")
    private JobStepState state;

    /**
     * Starts as none, so a new step reports no error until setErrorType is called. Passing null to
     * the setter replaces that default with null.
     */
    @ApiModelProperty(required = true, value = "Type of error reported")
    private JobStepErrorType errorType = JobStepErrorType.none;

    /**
     * A free-form string, left null unless a failure sets it.
     */
    @ApiModelProperty(required = true, value = "Error code for additional info on failures")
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

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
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
}
