/*
 * Metadata for an uploaded NVSRAM firmware package, exposed through the FirmwarePackageMetadata
 * interface so callers can handle it the same way as other package types. It has only the
 * interface getters and setters over four fields, all null until set. It carries Swagger
 * annotations but no XmlRootElement.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(description="")
public class NvsramPackageMetadata implements Serializable, FirmwarePackageMetadata {

    @ApiModelProperty(required=true, value = "")
    private String version;

    @ApiModelProperty(required=true, value = "")
    private String filename;

    @ApiModelProperty(required=true, value = "")
    private FirmwarePackageType firmwarePackageType;

    /**
     * Held as a String, not a Date, so the upload time stays in whatever text form the setter
     * received.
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
