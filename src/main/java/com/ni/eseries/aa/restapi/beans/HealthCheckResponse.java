/*
 * Serializable status of an asynchronous batch of health checks. It holds a request id, running
 * and cancelled flags, a rough count of devices still working, the per-device results and a start
 * time. It implements AsyncResponse through the requestId accessors. Every field is set on its own
 * by a setter with no cross-checks, so remaining can be nonzero while healthCheckRunning is false.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.FirmwareUpgradeHealthCheckResult;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A list of requested health check results")
public class HealthCheckResponse
        implements AsyncResponse, Serializable {
    @ApiModelProperty(required = true, value = "The unique request id")
    private long requestId;
    @ApiModelProperty(required = true, value = "Indicates if a health check is currently running")
    private boolean healthCheckRunning;
    @ApiModelProperty(required = true, value = "The operation was cancelled while performing the " +
            "pre-flight checks.")
    private boolean cancelled;
    /**
     * Only approximate per its docs, and a primitive int, so it reads 0 until set.
     */
    @ApiModelProperty(required = true, value = "Approximate number of devices that are still " +
            "processing the health checks.")
    private int remaining;
    /**
     * The list is held by reference and getResults returns that same list, so a caller changing it
     * changes this response.
     */
    @ApiModelProperty(required = true, value = "")
    private List<FirmwareUpgradeHealthCheckResult> results;
    /**
     * Date is mutable and is stored and returned by reference, not copied.
     */
    @ApiModelProperty(required = true, value = "The time that this operation was started.")
    private Date start;

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public List<FirmwareUpgradeHealthCheckResult> getResults() {
        return results;
    }

    public void setResults(List<FirmwareUpgradeHealthCheckResult> results) {
        this.results = results;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * The flag is a primitive, so it reads false until set, the same as cancelled.
     */
    public boolean isHealthCheckRunning() {
        return healthCheckRunning;
    }

    public void setHealthCheckRunning(boolean healthCheckRunning) {
        this.healthCheckRunning = healthCheckRunning;
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(long id) {
        this.requestId = id;
    }
}
