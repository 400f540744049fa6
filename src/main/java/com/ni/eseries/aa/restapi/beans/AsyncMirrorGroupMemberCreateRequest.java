/*
 * Describes adding one mirrored volume pair to an Async Mirror Group: a primary volume and a
 * secondary volume on the remote system. Each side has its own parallel pool, candidate and
 * percentage fields, and the secondary percentage can fall back on the primary one. The scan and
 * parity flags are shared by both sides. The fields are public and bound straight from the
 * request.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A repository candidate, when given, is used as is; otherwise one is chosen from the pool (or any
 * pool) with the given capacity percentage.
 */
@XmlRootElement
@ApiModel(description = "Add a mirrored volume pair to an Async Mirror Group")
public class AsyncMirrorGroupMemberCreateRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The primary volume")
    public String primaryVolumeRef;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The secondary volume on the remote storage system")
    public String secondaryVolumeRef;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The pool for the primary repository")
    public String primaryPoolId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The pool for the secondary repository")
    public String secondaryPoolId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The candidate for the primary repository")
    public ConcatVolumeCandidate primaryRepositoryCandidate;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The candidate for the secondary repository")
    public ConcatVolumeCandidate secondaryRepositoryCandidate;

    /**
     * The initializer keeps an omitted value at 20, whichever binding fills the object. With 20, a
     * 500 GB primary volume asks for a repository of 500 × 0.20 = 100 GB.
     */
    @XmlElement(required = false, defaultValue = "20")
    @ApiModelProperty(required = false, value = "The repository capacity as a percentage of the primary volume capacity")
    public double percentCapacity = 20;

    /**
     * Null uses percentCapacity for the secondary repository too.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The secondary repository capacity as a percentage of the secondary volume capacity")
    public Double secondaryPercentCapacity;

    /**
     * This one flag covers both the primary and the secondary repository; there is no separate
     * per-side setting.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable media scan on the repositories")
    public boolean scanMedia;

    /**
     * Like scanMedia, this single flag applies to both repositories.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable parity validation on the repositories")
    public boolean validateRepositoryParity;
}
