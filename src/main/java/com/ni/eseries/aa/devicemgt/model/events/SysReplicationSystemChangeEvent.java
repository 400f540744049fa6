/*
 * Event reporting progress of a system configuration replication job. It carries the job id and
 * state, counts of total and failed systems, and the list of configuration element types involved,
 * and reports sysReplicationChangeEvent as its type. The constructor sets the inherited timestamp
 * to now, and every other value is filled through setters. It does not implement
 * StorageDeviceEvent, so it carries no single storage system id.
 */
package com.ni.eseries.aa.devicemgt.model.events;

import com.ni.eseries.aa.restapi.beans.configreplication.SystemConfigType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

@ApiModel
public class SysReplicationSystemChangeEvent extends Event {
    @ApiModelProperty(required = true, value = "")
    private EventType eventType = EventType.sysReplicationChangeEvent;

    @ApiModelProperty(required = true, value = "")
    private String jobId;

    /**
     * The job state is a free-form String, and no set of values is enforced here.
     */
    @ApiModelProperty(required = true, value = "")
    private String jobState;

    /**
     * Primitive ints default to 0, so an unset count reads as zero rather than null, and
     * failedSystems is never checked against totalSystems.
     */
    @ApiModelProperty(required = true, value = "")
    private int totalSystems;

    @ApiModelProperty(required = true, value = "")
    private int failedSystems;

    @ApiModelProperty(required = true, value = "")
    private List<SystemConfigType> configElements;

    public SysReplicationSystemChangeEvent() {
        this.setTimestamp(new Date());
    }

    @Override
    public EventType getEventType() {
        return eventType;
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

    public List<SystemConfigType> getConfigElements() {
        return configElements;
    }

    public void setConfigElements(List<SystemConfigType> configElements) {
        this.configElements = configElements;
    }
}
