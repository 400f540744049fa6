/*
 * Request body that names the external key server to contact by its network address and port. Both
 * fields are public and both are marked required.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.NetworkAddress;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Used to set the parameters necessary to communicate with an external key management server.")
public class EnableExternalKeyServerRequest {
	@ApiModelProperty(required = true,
  		value = "IP or DNS address of the KMS server")
	public NetworkAddress keyServerAddress;
	
	/**
	 * Boxed Integer, so a body without a port leaves null here, not 0.
	 */
	@ApiModelProperty(required = true,
	    value = "Port for the KMS server")
	public Integer port;
	
	
}
