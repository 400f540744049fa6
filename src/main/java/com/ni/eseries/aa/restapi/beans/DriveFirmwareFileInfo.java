/*
 * Extends FileInfo with what is known about a drive firmware file: whether it holds drive
 * firmware, its version, the drive vendor and model it targets, and the firmware versions it can
 * upgrade. Size and name always go to the FileInfo constructor. The constructors differ only in
 * how many of the remaining fields they set, and fields they skip stay false or null until a
 * setter fills them.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.FileInfo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description = "File information for Drive firmware file.")
public class DriveFirmwareFileInfo extends FileInfo implements Serializable {

	/**
	 * Primitive, so an object built through a constructor without a valid argument reports false
	 * here.
	 */
	@ApiModelProperty(required = true, value = "Indicates if the file contains drive firmware")
	private boolean valid;

	@ApiModelProperty(required = true, value = "Detected drive firmware version")
	private String firmwareVersion;

	@ApiModelProperty(required = true, value = "Supported drive model")
	private String driveModel;

	@ApiModelProperty(required = true, value = "Supported drive vendor")
	private String driveVendor;

	@ApiModelProperty(required = true, value = "Drive firmware versions supported by file for upgrade")
	private String[] supportedFirmwareVersions;

	/**
	 * Leaves every field at its default, so the object can be built empty and filled through
	 * setters.
	 */
	public DriveFirmwareFileInfo() {}

	public DriveFirmwareFileInfo(long fileSize, String fileName) {
		super(fileSize, fileName);
	}

	public DriveFirmwareFileInfo(long fileSize, String fileName, boolean valid) {
		super(fileSize, fileName);
		this.valid = valid;
	}

	/**
	 * The version argument is stored as firmwareVersion. The array is kept as the same reference,
	 * not copied.
	 */
	public DriveFirmwareFileInfo(long fileSize, String fileName, boolean valid, String version, String driveVendor, String driveModel, String[] supportedFirmwareVersions) {
		super(fileSize, fileName);
		this.valid = valid;
		this.firmwareVersion = version;
		this.driveVendor = driveVendor;
		this.driveModel = driveModel;
		this.supportedFirmwareVersions = supportedFirmwareVersions;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getDriveModel() {
		return driveModel;
	}

	public void setDriveModel(String driveModel) {
		this.driveModel = driveModel;
	}

	public String getDriveVendor() {
		return driveVendor;
	}

	public void setDriveVendor(String driveVendor) {
		this.driveVendor = driveVendor;
	}

	public String[] getSupportedFirmwareVersions() {
		return supportedFirmwareVersions;
	}

	public void setSupportedFirmwareVersions(String[] supportedFirmwareVersions) {
		this.supportedFirmwareVersions = supportedFirmwareVersions;
	}

}
