/*
 * Lists optional changes to a storage pool in public fields. Each is a reference type, so null
 * marks a setting the update leaves alone, and the two nested request objects group the disk-pool
 * threshold and priority changes.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Update a storage pool")
public class StoragePoolUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new name of the pool")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to make the pool secure (drive security)")
    public Boolean securePool;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The capacity thresholds of a disk pool")
    public DiskPoolThresholdUpdateRequest poolThreshold;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The reconstruction priorities of a disk pool")
    public DiskPoolPriorityUpdateRequest poolPriority;

    /**
     * Integer rather than int, so an omitted count stays null instead of turning into 0 drives.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The number of drives worth of capacity a disk pool reserves for reconstruction")
    public Integer reservedDriveCount;
}
