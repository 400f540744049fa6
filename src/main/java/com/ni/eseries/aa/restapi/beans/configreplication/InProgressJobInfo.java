/*
 * Summarises a replication job that is still running, as returned inside SystemConfigStatus: its
 * id, start time, requested config types, elapsed time, progress and step counts. Unlike JobInfo,
 * it holds the requested types as a Set rather than a List and omits the config model, state and
 * per-step details. It is a mutable bean, and its setters store values unchecked.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Set;

@ApiModel(description = "Information about an in progress replication job")
public class InProgressJobInfo {

    @ApiModelProperty(required = true, value = "Job identifier")
    private String id;

    @ApiModelProperty(required = true, value = "Time the job was started")
    private Date startTime;

    /**
     * Being a Set, it cannot hold the same type twice, whereas the List in JobInfo can repeat one.
     * Iteration order depends on the set implementation passed in.
     */
    @ApiModelProperty(required = true, value = "Requested types to configure")
    private Set<SystemConfigType> configTypes;

    /**
     * Time elapsed so far rather than a total, so the value grows on each poll while the job runs.
     */
    @ApiModelProperty(required = true, value = "Amount of time in milliseconds the job has been running")
    private long durationMs;

    /**
     * The setter does not enforce the stated 0 to 100 range.
     */
    @ApiModelProperty(required = true, value = "Percentage complete of job. Valid values are 0 - 100 (inclusive)")
    private int percentComplete;

    @ApiModelProperty(required = true, value = "Number of steps performed")
    private int numberSteps;

    @ApiModelProperty(required = true, value = "Number of steps that failed")
    private int numberFailures;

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

    public Set<SystemConfigType> getConfigTypes() {
        return configTypes;
    }

    public void setConfigTypes(Set<SystemConfigType> configTypes) {
        this.configTypes = configTypes;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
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
}
