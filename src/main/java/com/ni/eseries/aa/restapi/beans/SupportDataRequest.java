/*
 * Describes one request for support data. The type selects what to collect, and traceSpec,
 * driveSpec, saveConfigSpec and supportBundleSpec each apply only to the type named in their
 * descriptions. The class stores what it is given and checks nothing, so matching a spec to the
 * type, and rejecting a missing filename or type, falls to its callers.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.SupportFileType;

import devmgr.api.symbol.DriveRefList;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class SupportDataRequest {

	@ApiModelProperty(value = "The type of the file to be retrieved.",required = true)
	private SupportFileType type;
	
	@ApiModelProperty(value = "Specify the name of the file, which will be utilized if it doesn't already exist.",required = true)
	private String filename;

	/**
	 * Each optional spec field starts null. A spec that does not fit the chosen type is kept as
	 * given here rather than rejected.
	 */
	@ApiModelProperty(value = "Specifies the controllers to retrieve data from for type=traceBuffers",required = false)
	private TraceBufferSpec traceSpec;

	@ApiModelProperty(value = "Specifies the drives to retrieve logs for for type=driveData", required = false)
	private DriveRefList driveSpec;

	@ApiModelProperty(value = "Specifies the settings for type=storageArrayConfiguration", required = false)
	private SaveConfigSpec saveConfigSpec;
	
	@ApiModelProperty(value = "Specifies the support bundle type for type=supportBundle, default is complete if not specified", required = false)
	private SupportBundleType supportBundleSpec;
	
	public SupportFileType getType() {
		return type;
	}

	public void setType(SupportFileType type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public TraceBufferSpec getTraceSpec() {
		return traceSpec;
	}

	public void setTraceSpec(TraceBufferSpec traceSpec) {
		this.traceSpec = traceSpec;
	}
	
	public DriveRefList getDriveSpec() {
		return driveSpec;
	}

	public void setDriveSpec(DriveRefList driveSpec) {
		this.driveSpec = driveSpec;
	}

	public SaveConfigSpec getSaveConfigSpec() {
		return saveConfigSpec;
	}

	public void setSaveConfigSpec(SaveConfigSpec saveConfigSpec) {
		this.saveConfigSpec = saveConfigSpec;
	}

	public SupportBundleType getSupportBundleSpec() {
		return supportBundleSpec;
	}

	public void setSupportBundleSpec(SupportBundleType supportBundleSpec) {
		this.supportBundleSpec = supportBundleSpec;
	}
}
