/*
 * Partial update of a legacy snapshot: rename it, change its full policy or warning threshold, or
 * ask for it to be recreated.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.RepositoryFullPolicy;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Update a legacy snapshot")
public class LegacySnapshotUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The new name of the snapshot")
    public String newName;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "What to do when the repository is full")
    public RepositoryFullPolicy fullPolicy;

    /**
     * Integer here, unlike the int defaulting to 80 in the create request, so an omitted threshold
     * stays null instead of reading as 0.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository fill percentage that raises a warning")
    public Integer warningThreshold;

    /**
     * A wrapper like the other fields, so an absent element can be told apart from an explicit
     * false.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to recreate (refresh) the snapshot")
    public Boolean recreateSnapshot;
}
