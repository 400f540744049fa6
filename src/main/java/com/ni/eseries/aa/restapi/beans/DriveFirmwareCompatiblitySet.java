/*
 * Describes one drive firmware file by its name, the firmware version it holds, the drive firmware
 * versions it can upgrade from, and the drives it fits, each drive given as a
 * DriveFirmwareCompatabilityEntry. Every field is private and is reached only through its getter
 * and setter.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Drive firmware file to drive compatibility")
public class DriveFirmwareCompatiblitySet implements Serializable {

	@ApiModelProperty(required = true)
	private String filename;

	@ApiModelProperty(required = true, value = "The version of firmware in file")
	private String firmwareVersion;

	/**
	 * The array is stored and returned as the same reference, so a caller that changes it changes
	 * this object too.
	 */
	@ApiModelProperty(required = true, value = "Drive firmware versions supported by firmware file")
	private String[] supportedFirmwareVersions;

	/**
	 * Has no initial list, so it stays null until setCompatibleDrives is called.
	 */
	@ApiModelProperty(required = true, value = "List of drives that are compatible with firmware file")
	private List<DriveFirmwareCompatabilityEntry> compatibleDrives;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public List<DriveFirmwareCompatabilityEntry> getCompatibleDrives() {
		return compatibleDrives;
	}

	public void setCompatibleDrives(List<DriveFirmwareCompatabilityEntry> compatibleDrives) {
		this.compatibleDrives = compatibleDrives;
	}

	public String[] getSupportedFirmwareVersions() {
		return supportedFirmwareVersions;
	}

	public void setSupportedFirmwareVersions(String[] supportedFirmwareVersions) {
		this.supportedFirmwareVersions = supportedFirmwareVersions;
	}

}
