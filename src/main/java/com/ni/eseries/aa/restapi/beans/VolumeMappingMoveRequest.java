/*
 * Request bean carrying the new host or host group and an optional LUN for moving a volume
 * mapping; its private fields are reached through getters and setters and either may be null.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;

/**
 * The payload to the move mapping end point to describe a new host group for the volume mapping
 *
 */
@ApiModel(description = "Move a volume mapping from a Host/Group to another Host/Group")
public class VolumeMappingMoveRequest {
	@XmlElement(required = false)
	@ApiModelProperty(required = false, value = "The host group or a host for the volume mapping.  If left null,"
			+ " the default host group will be used")
	private String targetId;
	
	@XmlElement(required = false)
	@ApiModelProperty(required = false, value = "The LUN for the volume mapping.")
	private Integer lun;
	
	/**
	 * No-argument constructor for binding; targetId and lun stay null until set.
	 */
	public VolumeMappingMoveRequest() {
		
	}

	/**
	 * Accepts null for either argument, since both fields are boxed and optional.
	 */
	public VolumeMappingMoveRequest(final String targetId, final Integer lun) {
		this.targetId = targetId;
		this.lun = lun;
	}

	
	public String getTargetId() {
		return this.targetId;
	}

	
	public void setTargetId(final String targetId) {
		this.targetId = targetId;
	}

	
	public Integer getLun() {
		return this.lun;
	}

	
	public void setLun(final Integer lun) {
		this.lun = lun;
	}

	
	
}
