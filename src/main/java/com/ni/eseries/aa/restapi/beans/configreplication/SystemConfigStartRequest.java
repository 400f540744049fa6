/*
 * Adds one field, the job id, to the system configuration it extends, so a single body both
 * describes the configuration and names the job that applies it.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The configuration to apply, with an optional job id for the operation.
 */
@ApiModel(description = "Start an array configuration operation")
public class SystemConfigStartRequest extends SystemConfig {

    /**
     * Null or empty lets the service pick a random id.
     */
    @ApiModelProperty(required = false, value = "The id to give the configuration job")
    private String jobId;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
