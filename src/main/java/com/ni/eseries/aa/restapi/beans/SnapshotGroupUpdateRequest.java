/*
 * Holds an optional set of changes to a snapshot group as public fields that the caller reads
 * directly; every field is a reference type, so null marks a value the update does not touch.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.PITRepositoryFullPolicy;
import devmgr.api.symbol.RollbackPriority;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Updates a Snapshot Group (PiT Group).")
public class SnapshotGroupUpdateRequest {
    /**
     * Like every field here, null means the name is kept, so an empty request body changes nothing
     * in this object.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new name of the snapshot group")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization warning threshold, as a percentage of the repository volume capacity")
    public Integer warningThreshold;

    /**
     * Boxed so that an absent value (null, keep current) stays distinct from an explicit 0, which
     * carries its own meaning.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The number of snapshot images kept before the oldest is deleted; zero turns automatic deletion off")
    public Integer autoDeleteLimit;

    /**
     * Both enum fields take a constant of the imported type; a null leaves the current policy or
     * priority in place.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The behavior when the repository becomes full")
    public PITRepositoryFullPolicy fullPolicy;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The priority of a rollback")
    public RollbackPriority rollbackPriority;
}
