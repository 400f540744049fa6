/*
 * Holds a snapshot of a discovery run for the REST client: the systems found, a scanned-of-total
 * count, the start time, a running flag and the request id. The copy constructor hands out a
 * snapshot whose storage system list can change without touching the source.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Results of the current or a finished discovery operation. The public fields are serialized
 * directly.
 */
@XmlRootElement
@ApiModel(description = "The results of a discovery operation")
public class DiscoverResponse {
    @ApiModelProperty(required = true, value = "The storage systems found so far")
    public List<DiscoveredStorageSystem> storageSystems;

    @ApiModelProperty(value = "The number of addresses scanned so far")
    public int currentCount;

    @ApiModelProperty(value = "The number of addresses to scan")
    public int total;

    @ApiModelProperty(value = "The time the discovery started")
    public Date lastStart;

    @ApiModelProperty(required = true, value = "True while the discovery is running")
    public boolean discoverProcessRunning;

    @ApiModelProperty(required = true, value = "The id to request these results with")
    public long requestId;

    public DiscoverResponse() {
    }

    /**
     * The storage system list is copied, so removing from it leaves other unchanged.
     */
    public DiscoverResponse(DiscoverResponse other) {
        // A null list stays null rather than becoming empty. The list is new, but its
        // DiscoveredStorageSystem elements are shared with other.
        this.storageSystems = other.storageSystems == null ? null : new ArrayList<>(other.storageSystems);
        this.currentCount = other.currentCount;
        this.total = other.total;
        // The Date reference is shared, not copied, so changing that Date through one object shows
        // in the other.
        this.lastStart = other.lastStart;
        this.discoverProcessRunning = other.discoverProcessRunning;
        this.requestId = other.requestId;
    }
}
