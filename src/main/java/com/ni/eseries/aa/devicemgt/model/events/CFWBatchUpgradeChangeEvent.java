/*
 * Describes a batch CFW upgrade job as an event. It records which job ran, its state, how many
 * systems it covered and how many failed, whether activation was requested, and which firmware and
 * NVSRAM files were used. The caller chooses the event type at construction and there is no setter
 * for it, so this one class serves several event types. The timestamp is stamped at construction,
 * and the remaining fields are filled through setters.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

@ApiModel
public class CFWBatchUpgradeChangeEvent extends Event {

    @ApiModelProperty(required = true, value = "")
    private EventType eventType;

    @ApiModelProperty(required = true, value = "")
    private String jobId;

    @ApiModelProperty(required = true, value = "")
    private String jobState;

    /**
     * Counts default to 0 and activate defaults to false until set, so a job whose counts were
     * never filled reports zero systems and zero failures.
     */
    @ApiModelProperty(required = true, value = "")
    private int totalSystems;

    @ApiModelProperty(required = true, value = "")
    private int failedSystems;

    @ApiModelProperty(required = true, value = "")
    private boolean activate;

    @ApiModelProperty(required = true, value = "")
    private String firmwareFilename;

    @ApiModelProperty(required = true, value = "")
    private String nvsramFilename;

    /**
     * Stamps the current time through the base class, so each new instance starts with a non-null
     * timestamp until setTimestamp replaces it.
     */
    public CFWBatchUpgradeChangeEvent(EventType eventType) {
        this.eventType = eventType;
        setTimestamp(new Date());
    }
 
    @Override
    public EventType getEventType() {
        return this.eventType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobState() {
        return jobState;
    }

    public void setJobState(String jobState) {
        this.jobState = jobState;
    }

    public int getTotalSystems() {
        return totalSystems;
    }

    public void setTotalSystems(int totalSystems) {
        this.totalSystems = totalSystems;
    }

    public int getFailedSystems() {
        return failedSystems;
    }

    public void setFailedSystems(int failedSystems) {
        this.failedSystems = failedSystems;
    }

    public String getFirmwareFilename() {
        return firmwareFilename;
    }

    public void setFirmwareFilename(String firmwareFilename) {
        this.firmwareFilename = firmwareFilename;
    }

    public String getNvsramFilename() {
        return nvsramFilename;
    }

    public void setNvsramFilename(String nvsramFilename) {
        this.nvsramFilename = nvsramFilename;
    }

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }
}
