/*
 * Request body for updating storage system settings, carrying only an optional new name.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
		description =  "For updating StorageSystem configuration."
)
public class StorageSystemConfigUpdateRequest {
	/**
	 * Public and optional; left null when the client omits it.
	 */
	@XmlElement(required = false)
	@ApiModelProperty(required = false, value = "New name for the storage system")
	public String name;
}
