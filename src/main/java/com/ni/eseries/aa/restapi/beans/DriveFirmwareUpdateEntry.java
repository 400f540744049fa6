/*
 * Names one firmware file and the drives to update with it, as a file name plus a list of drive
 * reference strings.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "")
public class DriveFirmwareUpdateEntry implements Serializable {
	@ApiModelProperty(required=true)
	private String filename;
	/**
	 * Not initialised, so it is null until set. The getter returns the same list object, so
	 * changes made through it show here.
	 */
	@ApiModelProperty(required=true)
	private List<String> driveRefList;
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public List<String> getDriveRefList() {
		return driveRefList;
	}
	public void setDriveRefList(List<String> driveRefList) {
		this.driveRefList = driveRefList;
	}
	
	

}
