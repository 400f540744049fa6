/*
 * Pairs one drive reference with a flag that says whether that drive can take new firmware while
 * online. Each value is read and written through its own getter and setter.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Drive compatibilty entry")
public class DriveFirmwareCompatabilityEntry implements Serializable {
	@ApiModelProperty(required=true)
	private String driveRef;
	/**
	 * Primitive boolean, so it is false until set, never null. Its getter is named
	 * getOnlineUpgradeCapable rather than isOnlineUpgradeCapable.
	 */
	@ApiModelProperty(required=true)
	private boolean onlineUpgradeCapable;
	
	public String getDriveRef() {
		return driveRef;
	}
	public void setDriveRef(String driveRef) {
		this.driveRef = driveRef;
	}
	public boolean getOnlineUpgradeCapable() {
		return onlineUpgradeCapable;
	}
	public void setOnlineUpgradeCapable(boolean onlineUpgradeCapable) {
		this.onlineUpgradeCapable = onlineUpgradeCapable;
	} 
	
	

}
