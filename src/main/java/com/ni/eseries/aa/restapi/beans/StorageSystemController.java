/*
 * Bean identifying a controller and its storage array, by controller id and serial number plus the
 * array's id, label and world wide name, for reporting with a certificate. All fields start null
 * and are plain getter and setter pairs.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * No equals or hashCode is defined, so two instances with identical fields are still unequal.
 */
@XmlRootElement
@ApiModel(description = "Provides information for the storage array associated with a given certificate")
public class StorageSystemController {
	@ApiModelProperty(value = "The identifier for the controller")
	private String controllerId = null;
	@ApiModelProperty(value = "The serial number for the controller")
	private String controllerSerialNumber = null;
	@ApiModelProperty(value = "The storage system ID")
	private String arrayID = null;
	@ApiModelProperty(value = "The storage system label")
	private String arrayLabel = null;
	@ApiModelProperty(value = "The storage system world wide name")
	private String arrayWWN = null;
	
	/**
	 * Getters return the stored value unchanged, including null when the field was never set.
	 */
	public String getControllerId() {
		return controllerId;
	}
	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}
	public String getControllerSerialNumber() {
		return controllerSerialNumber;
	}
	public void setControllerSerialNumber(String controllerSerialNumber) {
		this.controllerSerialNumber = controllerSerialNumber;
	}
	public String getArrayID() {
		return arrayID;
	}
	public void setArrayID(String arrayID) {
		this.arrayID = arrayID;
	}
	public String getArrayLabel() {
		return arrayLabel;
	}
	public void setArrayLabel(String arrayLabel) {
		this.arrayLabel = arrayLabel;
	}
	public String getArrayWWN() {
		return arrayWWN;
	}
	public void setArrayWWN(String arrayWWN) {
		this.arrayWWN = arrayWWN;
	}
}
