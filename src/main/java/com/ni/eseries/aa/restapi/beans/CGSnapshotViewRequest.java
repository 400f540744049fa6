/*
 * One entry of a consistency group snapshot view request. It names the snapshot and the access
 * mode and, when a repository is needed, gives a candidate with its media scan and parity options.
 * The fields are public and bound straight from the request.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.PITViewAccessMode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One snapshot of a consistency group snapshot view. A readWrite view needs a repository
 * candidate.
 */
@ApiModel(description = "A snapshot to include in a consistency group snapshot view")
@XmlRootElement
public class CGSnapshotViewRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The id of the snapshot (PIT)")
    public String pitId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository candidate; required for a readWrite view")
    public ConcatVolumeCandidate candidate;

    /**
     * This is required, and its value decides whether candidate must be filled in.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The access mode of the view")
    public PITViewAccessMode accessMode;

    /**
     * This is a primitive, so an omitted value stays false, which is the declared default.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable media scan on the repository")
    public boolean scanMedia;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable parity validation on the repository")
    public boolean validateParity;
}
