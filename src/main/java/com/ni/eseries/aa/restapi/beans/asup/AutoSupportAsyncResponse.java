/*
 * Reply that pairs an AutoSupport job id with the operation and dispatch types it belongs to. It
 * is built whole by the three-argument constructor, or built empty and filled through setters.
 */
package com.ni.eseries.aa.restapi.beans.asup;

import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportOperationType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AutoSupportAsyncResponse {

	@ApiModelProperty(value = "The AutoSupport job id.", required = true)
    private String jobId;
    
	@ApiModelProperty(value = "The AutoSupport operation type.", required = true)
    private AutoSupportOperationType operationType;
    
    @ApiModelProperty(required = true, value = "The AutoSupport dispatch type.")
    private AutoSupportDispatchType dispatchType;

	public AutoSupportAsyncResponse(@Nonnull final String jobId,
	        @Nonnull final AutoSupportOperationType operationType,
	        @Nonnull final AutoSupportDispatchType dispatchType) {
		
		super();
		this.jobId = jobId;
		this.operationType = operationType;
		this.dispatchType = dispatchType;
	}

	/**
	 * Leaves all three fields null so a deserializer can create the object and fill it through the
	 * setters, which likewise accept null.
	 */
	public AutoSupportAsyncResponse() {
	}

	public String getJobId() {
        return jobId;
    }

    public void setJobId(final String jobId) {
        this.jobId = jobId;
    }

    public AutoSupportOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(final AutoSupportOperationType operationType) {
        this.operationType = operationType;
    }

    public AutoSupportDispatchType getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(final AutoSupportDispatchType dispatchType) {
        this.dispatchType = dispatchType;
    }
}
