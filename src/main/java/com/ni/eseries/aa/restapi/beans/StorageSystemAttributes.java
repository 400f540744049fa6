/*
 * Serializable bean reporting whether LUN 0 is restricted for the default host group partition,
 * with a single boolean property.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class StorageSystemAttributes implements Serializable {

	/**
	 * Primitive, so false until set.
	 */
	@ApiModelProperty(
            required = true,
            value = "A true value in this field indicates that one or more host bus adapter (HBA) host ports in the default host group is using an I/O protocol that does not allow volumes to be mapped to LUN 0.")
    private boolean isLun0RestrictedForDefaultPartition;

	/**
	 * Named getIs rather than is, so bean introspection derives the property name
	 * isLun0RestrictedForDefaultPartition, matching the field name.
	 */
	public boolean getIsLun0RestrictedForDefaultPartition() {
		return isLun0RestrictedForDefaultPartition;
	}

	public void setIsLun0RestrictedForDefaultPartition(
			boolean isLun0RestrictedForDefaultPartition) {
		this.isLun0RestrictedForDefaultPartition = isLun0RestrictedForDefaultPartition;
	}
}
