/*
 * Describes a new Async Mirror Group that pairs this storage system with a secondary one. It gives
 * the name, the secondary system, a sync policy (manual or interval based), three warning
 * thresholds and an optional mirroring protocol. The fields are public and bound straight from the
 * request.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.ArvmPortType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With manualSync set, the sync interval and both alert thresholds are sent as 0 and the values
 * here are ignored.
 */
@XmlRootElement
@ApiModel(description = "Create an Async Mirror Group")
public class AsyncMirrorGroupCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the new Async Mirror Group")
    public String name;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The id of the secondary storage system")
    public String secondaryArrayId;

    /**
     * This defaults to false when omitted, so interval based sync is what a request gets unless it
     * asks otherwise.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Synchronize manually instead of on an interval")
    public boolean manualSync;

    /**
     * This is a primitive, so with manualSync false an omitted interval is taken as 0 minutes
     * rather than as missing.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Sync interval (minutes)")
    public int syncIntervalMinutes;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Recovery point warning threshold (minutes)")
    public int recoveryWarnThresholdMinutes;

    /**
     * This is a percentage, so meaningful values lie from 0 to 100; an omitted value arrives as 0.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Repository utilization warning threshold (percentage)")
    public int repoUtilizationWarnThreshold;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Sync completion time warning threshold (minutes)")
    public int syncWarnThresholdMinutes;

    /**
     * Left null, or set to a protocol the local ports lack a match for, the local ports decide.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The mirroring protocol (fibre or iscsi)")
    public ArvmPortType interfaceType;
}
