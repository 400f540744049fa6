/*
 * Request body for changing a disk pool priority, pairing a DiskPoolOperationPriority with a
 * DiskPoolPriorityType. Its two public fields are bound directly, with no accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DiskPoolOperationPriority;
import devmgr.api.symbol.DiskPoolPriorityType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to set disk pool priority
 *
 */
@XmlRootElement
@ApiModel(description = "")
public class DiskPoolPriorityUpdateRequest implements Serializable {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "Pool operation priority")
    public DiskPoolOperationPriority priority;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The priority type")
    public DiskPoolPriorityType priorityType;
}
