/*
 * Request body for creating a legacy snapshot of a base volume, with optional repository pool,
 * size, full policy and warning level.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.RepositoryFullPolicy;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Create a legacy snapshot")
public class LegacySnapshotCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The base volume of the snapshot")
    public String baseVolumeId;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The name of the snapshot")
    public String name;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The pool for the repository; the base volume's pool when left out")
    public String storagePoolId;

    /**
     * The initializer runs in the no-arg constructor, so an omitted element keeps 20; for a 500 GB
     * base volume that means a 100 GB repository.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository capacity as a percentage of the base volume capacity")
    public double repositoryPercentage = 20;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "What to do when the repository is full")
    public RepositoryFullPolicy fullPolicy;

    /**
     * Also a primitive with an initializer: when omitted it stays 80, so the warning comes once
     * the repository is 80 percent full.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository fill percentage that raises a warning")
    public int warningThreshold = 80;
}
