/*
 * Carries the body of a request to create a remote volume mirror: a source volume id, a target
 * volume WWN, a remote array id, and copy settings, with every field marked required in the API
 * model.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Creates new Remote Volume Mirror")
public class RemoteVolumeMirrorCreateRequest {

	@ApiModelProperty(required = true, value = "Remote Volume Mirror source volume ID.")
	public String srcVolID;
	
	@ApiModelProperty(required = true, value = "")
	public String tgtVolWWN;
	
	@ApiModelProperty(required = true, value = "")
	public String remoteArrayId;

	/**
	 * copyType and priority are primitive ints, so a value left out of the request stays at the
	 * Java default of 0, and autoResync stays false.
	 */
	@ApiModelProperty(required = true, value = "")
	public int copyType;
	
	@ApiModelProperty(required = true, value = "")
	public int priority;
	
	@ApiModelProperty(required = true, value = "")
	public boolean autoResync;
	
}
