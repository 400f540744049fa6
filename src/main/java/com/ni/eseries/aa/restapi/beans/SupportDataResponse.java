/*
 * Reports the state of one asynchronous support-data request: the AsyncResponse request id, a
 * Progress object, and the file size, type and name. The copy constructor gives the copy its own
 * Progress instance built from the source's, and copies the other fields by value or by reference.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;
import com.ni.eseries.aa.devicemgt.model.Progress;
import com.ni.eseries.aa.devicemgt.model.SupportFileType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class SupportDataResponse implements AsyncResponse {

	@ApiModelProperty("A unique identifier for the request")
	private long requestId;
	
	@ApiModelProperty("The progress of the operation.")
	private Progress progress = new Progress();
	
	@ApiModelProperty("The size of the support file")
	private long sizeInBytes;

	@ApiModelProperty("The type of support data being collected.")
	private SupportFileType type;

	@ApiModelProperty("The name of the file to be retrieved.")
	private String filename;

	public SupportDataResponse() {
	}
	
	public SupportDataResponse(SupportDataResponse response) {
		// Reads the source's private fields directly, so a null source throws NullPointerException
		// here.
		this.requestId = response.requestId;
		// Builds a new Progress from the source's, so the two responses hold distinct Progress
		// instances.
		this.progress = new Progress(response.getProgress());
		this.sizeInBytes = response.sizeInBytes;
		this.type = response.type;
		this.filename = response.filename;
	}
	
	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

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

	@Override
	public long getRequestId() {
		return requestId;
	}

	@Override
	public void setRequestId(long id) {
		this.requestId = id;
	}
}
