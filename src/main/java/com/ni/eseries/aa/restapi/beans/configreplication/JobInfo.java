/*
 * Full record of a replication job. It holds what was requested (the config types and the
 * SystemConfig model), when the job started and how long it took, its JobState, progress counters,
 * and the list of JobStep entries that were executed. It is a mutable bean whose setters store the
 * lists and the model by reference, without checks.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

@ApiModel(description = "Information about a replication job")
public class JobInfo {

    @ApiModelProperty(required = true, value = "Job identifier")
    private String id;

    @ApiModelProperty(required = true, value = "Time the job was started")
    private Date startTime;

    /**
     * A List, so the order and any repeats supplied by the caller are kept. InProgressJobInfo
     * holds the same data as a Set.
     */
    @ApiModelProperty(required = true, value = "Requested types to configure")
    private List<SystemConfigType> configTypes;

    /**
     * The same SystemConfig type used as replication input, so the record shows the model that was
     * requested.
     */
    @ApiModelProperty(required = true, value = "Requested configuration model")
    private SystemConfig configModel;

    @ApiModelProperty(required = true, value = "Total duration of the job in milliseconds.")
    private long durationMs;

    @ApiModelProperty(required = true, value = "State of the job")
    private JobState state;

    /**
     * The setter does not enforce the stated 0 to 100 range.
     */
    @ApiModelProperty(required = true, value = "Percentage complete of Job. Valid values are 0 - 100 (inclusive)")
    private int percentComplete;

    @ApiModelProperty(required = true, value = "Number of steps performed")
    private int numberSteps;

    @ApiModelProperty(required = true, value = "Number of steps that failed")
    private int numberFailures;

    /**
     * Each JobStep carries its own sequence number, state and error details. This class does not
     * derive numberSteps or numberFailures from this list; they are separate fields that must be
     * set on their own.
     */
    @ApiModelProperty(required = true, value = "Information on the job's executed steps")
    private List<JobStep> steps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public List<SystemConfigType> getConfigTypes() {
        return configTypes;
    }

    public void setConfigTypes(List<SystemConfigType> configTypes) {
        this.configTypes = configTypes;
    }

    public SystemConfig getConfigModel() {
        return configModel;
    }

    public void setConfigModel(SystemConfig configModel) {
        this.configModel = configModel;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public int getNumberSteps() {
        return numberSteps;
    }

    public void setNumberSteps(int numberSteps) {
        this.numberSteps = numberSteps;
    }

    public int getNumberFailures() {
        return numberFailures;
    }

    public void setNumberFailures(int numberFailures) {
        this.numberFailures = numberFailures;
    }

    public List<JobStep> getSteps() {
        return steps;
    }

    public void setSteps(List<JobStep> steps) {
        this.steps = steps;
    }
}
