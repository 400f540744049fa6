/*
 * Reports the progress and outcome of a firmware compatibility check across storage systems. It
 * holds the check's id, running and cancelled flags, the start time, the compatible files for each
 * system, and the systems whose check failed or that could not be reached.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The results of a firmware compatibility check.")
public class FirmwareCompatibilityResponse {

    /**
     * A primitive long, so an unset id reads as 0.
     */
    @ApiModelProperty(required = true, value = "The id of the compatibility check")
    private long requestId;

    /**
     * checkRunning and cancelled are stored independently, and nothing here stops both from being
     * true at once.
     */
    @ApiModelProperty(required = true, value = "True while the check is running")
    private boolean checkRunning;

    @ApiModelProperty(required = true, value = "True if the check was cancelled")
    private boolean cancelled;

    /**
     * Null until set.
     */
    @ApiModelProperty(value = "The time the check started")
    private Date lastStart;

    /**
     * Results, failed systems and unreachable systems are separate lists. The bean does not ensure
     * that a system appears in only one of them.
     */
    @ApiModelProperty(required = true, value = "The compatible firmware files of each storage system")
    private List<FirmwareCompatibilitySet> results;

    @ApiModelProperty(required = true, value = "The storage systems whose check failed")
    private List<String> failedStorageDevices;

    /**
     * These are plain strings, not FirmwareCompatibilitySet entries, so these systems carry no
     * file lists.
     */
    @ApiModelProperty(required = true, value = "The storage systems that could not be reached")
    private List<String> inaccessibleStorageDevices;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public boolean isCheckRunning() {
        return checkRunning;
    }

    public void setCheckRunning(boolean checkRunning) {
        this.checkRunning = checkRunning;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Date getLastStart() {
        return lastStart;
    }

    public void setLastStart(Date lastStart) {
        this.lastStart = lastStart;
    }

    public List<FirmwareCompatibilitySet> getResults() {
        return results;
    }

    public void setResults(List<FirmwareCompatibilitySet> results) {
        this.results = results;
    }

    public List<String> getFailedStorageDevices() {
        return failedStorageDevices;
    }

    public void setFailedStorageDevices(List<String> failedStorageDevices) {
        this.failedStorageDevices = failedStorageDevices;
    }

    public List<String> getInaccessibleStorageDevices() {
        return inaccessibleStorageDevices;
    }

    public void setInaccessibleStorageDevices(List<String> inaccessibleStorageDevices) {
        this.inaccessibleStorageDevices = inaccessibleStorageDevices;
    }
}
