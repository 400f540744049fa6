/*
 * Request body for adding consistency group members in one batch. It carries a map from each
 * volume ref to the ConcatVolumeCandidate used for that volume's repository, plus two optional
 * flags. JAXB binds it and Swagger describes it. Fields are public, so the binder can fill them
 * after the no-argument constructor, or callers can use one of the other constructors.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AddBatchCGMembersRequest {
	
	@XmlElement(required=true)
	@ApiModelProperty(required=true, value = "A map of volume refs to ConcatVolumeCandidates that will be used for creating the repository volumes.")
	public  Map<String,ConcatVolumeCandidate> volumeToCandidates;

    /**
     * Boxed; an omitted value keeps the declared default of false.
     */
    @XmlElement(required=false, defaultValue="false")
    @ApiModelProperty(required=false, value="")
    public Boolean scanMedia = false;

    @XmlElement(required=false, defaultValue="false")
    @ApiModelProperty(required=false, value="")
    public Boolean validateParity = false;

    /**
     * Leaves volumeToCandidates null. A null argument stores null over the false default.
     */
    public AddBatchCGMembersRequest(Boolean scanMedia, Boolean validateParity) {
        super();
        this.scanMedia = scanMedia;
        this.validateParity = validateParity;
    }
    
	/**
	 * Sets all three fields. Null flags passed here are kept as null, not replaced by false.
	 */
	public AddBatchCGMembersRequest(Map<String,ConcatVolumeCandidate> volumeToCandidates, Boolean scanMedia, Boolean validateParity) {
		super();
		this.volumeToCandidates = volumeToCandidates;
		this.scanMedia = scanMedia;
		this.validateParity = validateParity;
	}

	/**
	 * Both flags keep their false defaults, because field initializers run before this body.
	 */
	public AddBatchCGMembersRequest(Map<String,ConcatVolumeCandidate> volumeToCandidates) {
		super();
		this.volumeToCandidates = volumeToCandidates;
	}

	/**
	 * No-argument constructor that JAXB needs to create the object before it fills the fields.
	 */
	public AddBatchCGMembersRequest() {
		super();
	}
}
