/*
 * Returns the id of the configuration job that was started, which the client can match against the
 * jobId it sent or learn when it sent none.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "An array configuration operation that was started")
public class SystemConfigStartResponse {

    @ApiModelProperty(required = true, value = "The id of the configuration job")
    private String jobId;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
