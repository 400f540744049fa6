/*
 * Request body for adding one volume, given by its ref, as a consistency group member. It also
 * carries optional settings for that volume's repository: a pool id and a size percentage, or a
 * ConcatVolumeCandidate. Public fields can be bound by JAXB after the no-argument constructor, or
 * set through one of the two convenience constructors.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Add consistency group member volume")
public class AddConsistencyGroupMemberRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The member volume ref")
    public String volumeId;

    /**
     * Has no initializer, so it is null when omitted.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository volume pool")
    public String repositoryPoolId;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "")
    public Boolean scanMedia = false;

    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "")
    public Boolean validateParity = false;
    
    /**
     * An omitted value keeps the declared default of 20 percent.
     */
    @XmlElement(required = false, defaultValue="20")
    @ApiModelProperty(required = false, value = "")
	public Double repositoryPercent = 20d;

    /**
     * Optional. Null unless it is set directly or passed to the six-argument constructor.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "")
	public ConcatVolumeCandidate repositoryCandidate;

    /**
     * Leaves repositoryCandidate null. Null flags or a null percent passed here replace the
     * defaults of false, false and 20.0.
     */
    public AddConsistencyGroupMemberRequest(String volumeId, String repositoryPoolId, Boolean scanMedia, Boolean validateParity, Double repositoryPercent) {
        super();
        this.volumeId = volumeId;
        this.repositoryPoolId = repositoryPoolId;
        this.scanMedia = scanMedia;
        this.validateParity = validateParity;
        this.repositoryPercent = repositoryPercent;
    }

    /**
     * Same as the five-argument constructor, but also stores repositoryCandidate.
     */
    public AddConsistencyGroupMemberRequest(String volumeId, String repositoryPoolId, Boolean scanMedia, Boolean validateParity,
			Double repositoryPercent, ConcatVolumeCandidate repositoryCandidate) {
		super();
		this.volumeId = volumeId;
		this.repositoryPoolId = repositoryPoolId;
		this.scanMedia = scanMedia;
		this.validateParity = validateParity;
		this.repositoryPercent = repositoryPercent;
		this.repositoryCandidate = repositoryCandidate;
	}


	/**
	 * Keeps every default: scanMedia and validateParity false, repositoryPercent 20.0, and
	 * volumeId, repositoryPoolId and repositoryCandidate null.
	 */
	public AddConsistencyGroupMemberRequest() {
		super();
	}
}
