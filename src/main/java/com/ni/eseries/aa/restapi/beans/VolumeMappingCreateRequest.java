package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates a Volume Mapping - maps a Volume to a Host or Host Group.
 *
 */
@XmlRootElement
@ApiModel(description = "Creates a Volume Mapping - maps a Volume to a Host or Host Group.")
public class VolumeMappingCreateRequest {
	/**
	 * The identifier of the concrete Volume, or snapshot volume.  Required.
	 */
	@ApiModelProperty(required = true, value = "The mappable object such as a volume or snapshot volume.")
	public String mappableObjectId;
	
	/**
	 * The identifier of the host group or host to and from 
	 * which the volume will be mapped. If left null, the default host group
	 * will be used Optional.
	 */
	@XmlElement(required = false)
	@ApiModelProperty(required = false, value = "The host group or a host for the volume mapping. "
			+ "If left null, the default host group will be used")
	public String targetId;
	
	/**
	 * The LUN for the mapping. Optional.
	 */
	@XmlElement(required = false)
	@ApiModelProperty(required = false, value = "The LUN for the volume mapping.")
	public Integer lun;

	/**
	 * With this constructor targetId and lun stay null; a null targetId maps the volume to the
	 * default host group.
	 */
	public VolumeMappingCreateRequest() {
		super();
	}
	
	/**
	 * lun is a primitive int here, so this constructor always sets a LUN; to leave it null, use
	 * the no-argument constructor and assign the fields.
	 */
	public VolumeMappingCreateRequest(final String mappableObjectId, 
			final String targetId, final int lun) {
		super();
		this.mappableObjectId = mappableObjectId;
		this.targetId = targetId;
		this.lun = lun;
	}
}
