/*
 * Supplies what the secondary storage system needs to finish one mirrored pair. It gives the
 * secondary volume plus optional repository choices: a pool, a ready candidate, a capacity share,
 * and media scan and parity options. The fields are public and bound straight from the request.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Complete an incomplete Async Mirror relationship on the secondary storage system")
public class AsyncMirrorGroupMemberCompletionRequest {
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The secondary volume")
    public String secondaryVolumeRef;

    /**
     * This is only an identifier string; nothing in this type checks that it names an existing
     * pool.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The pool for the secondary repository")
    public String secondaryPoolId;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The candidate for the secondary repository")
    public ConcatVolumeCandidate secondaryRepositoryCandidate;

    /**
     * Null uses the storage system's default repository capacity percentage.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The secondary repository capacity as a percentage of the secondary volume capacity")
    public Double secondaryPercentCapacity;

    /**
     * This is a primitive, so an omitted value stays false, matching the declared default.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable media scan on the repository")
    public boolean scanMedia;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Enable parity validation on the repository")
    public boolean validateRepositoryParity;
}
