/*
 * Request body that changes one pool threshold: the threshold type picks which threshold, and the
 * value gives its new level.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DiskPoolThresholdType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class DiskPoolThresholdUpdateRequest implements Serializable {

	@XmlElement(required = true)
	@ApiModelProperty(required = true, value = "The threshold type to configure")
	public DiskPoolThresholdType thresholdType;

	/**
	 * Boxed Integer, so a body that leaves it out gives null, not 0. By its doc the range is 0 to
	 * 100, and 0 turns that threshold off.
	 */
	@XmlElement(required = true)
	@ApiModelProperty(required = true, value = "New threshold setting (0-100). 0 to disable the threshold.")
	public Integer value;

}
