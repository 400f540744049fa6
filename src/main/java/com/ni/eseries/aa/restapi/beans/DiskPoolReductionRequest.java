/*
 * Request body that lists the drives to take out of a pool, held in a single public list that
 * binding fills straight from the request.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Reduce the number of drives in a VolumeGroup.")
public class DiskPoolReductionRequest {

	/**
	 * Starts as an empty list, so the field is not null until something assigns it.
	 */
	@XmlElement(required = true)
	@ApiModelProperty(required = true, value = "Id list of drives to remove.")
	public List<String> drives = new ArrayList<String>();

}
