/*
 * Response sent when an operation stops because a health check failed. It extends CallResponse,
 * meets AsyncResponse through the requestId accessors, and carries the upgrade result in a public
 * field.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.model.AsyncResponse;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel(description = "Provided as a response when the operation failed because of a failure " +
        "in the health check.")
@XmlRootElement
public class HealthCheckFailureResponse extends CallResponse implements AsyncResponse {
    /**
     * A primitive long, so it reads 0 until setRequestId is called.
     */
    private long requestId;

    public CfwUpgradeResponse result;

    @Override
    public long getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(long id) {
        this.requestId = id;
    }
}
