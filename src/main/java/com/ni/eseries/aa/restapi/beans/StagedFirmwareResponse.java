/*
 * Response describing firmware staged on the array: a download timestamp and the version
 * descriptors of the staged code modules, exposed through plain getters and setters.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.VersionDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Class that holds details on the Firmware staged on the array.")
public class StagedFirmwareResponse {
	
	/**
	 * Primitive long, so it reads 0 until setTimeStamp is called.
	 */
	@ApiModelProperty(value = "Timestamp when the staged FW was downloaded", required = true )
	
	private long timeStamp;
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(long x) {
		timeStamp = x;
	}
	
	/**
	 * Starts empty, so getCodeVersions is non-null unless null is set; the getter returns this
	 * same list, not a copy.
	 */
	@ApiModelProperty(value = "Version descriptors for staged code modules", required = true)
	
	private List<VersionDescriptor> codeVersions = new ArrayList<> ();
	
	public List<VersionDescriptor> getCodeVersions (){
		return codeVersions;
	}
	
	public void setCodeVersions (List<VersionDescriptor> x){
		codeVersions = x;
	}

}
