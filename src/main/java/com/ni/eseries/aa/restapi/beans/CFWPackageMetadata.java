/*
 * Holds the version, file name, package type and upload date of an uploaded controller firmware
 * package. It exposes them through the FirmwarePackageMetadata accessors, so callers can handle it
 * through that interface. It is Serializable and carries no logic; each accessor reads or writes
 * exactly one field.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Metadata of an uploaded controller firmware package.
 */
@ApiModel(description="")
public class CFWPackageMetadata implements Serializable, FirmwarePackageMetadata {

    @ApiModelProperty(required=true, value = "")
    private String version;

    @ApiModelProperty(required=true, value = "")
    private String filename;

    @ApiModelProperty(required=true, value = "")
    private FirmwarePackageType firmwarePackageType;

    /**
     * The upload date is kept as text, not as a Date, so its format is whatever the setter was
     * given; nothing here parses or checks it.
     */
    @ApiModelProperty(required=true, value = "")
    private String uploadedDate;

    @Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public FirmwarePackageType getFirmwarePackageType() {
		return firmwarePackageType;
	}

	@Override
	public void setFirmwarePackageType(FirmwarePackageType firmwarePackageType) {
		this.firmwarePackageType = firmwarePackageType;
	}

	@Override
	public String getUploadedDate() {
		return uploadedDate;
	}

	@Override
	public void setUploadedDate(String uploadedDate) {
		this.uploadedDate = uploadedDate;
	}
}
