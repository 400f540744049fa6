/*
 * Tells a caller whether a system config operation is running and, when one is, summarises it.
 */
package com.ni.eseries.aa.restapi.beans.configreplication;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Status of an in progress array configuration operation")
public class SystemConfigStatus {

    @ApiModelProperty(required = true, value = "Reports whether a system config operation is currently in progress")
    private boolean operationInProgress;

    /**
     * Nothing here ties this field to operationInProgress, so callers must set the two
     * consistently. It is optional and may be absent.
     */
    @ApiModelProperty(required = false, value = "Information about an in progress replication job")
    private InProgressJobInfo job;

    public boolean isOperationInProgress() {
        return operationInProgress;
    }

    public void setOperationInProgress(boolean operationInProgress) {
        this.operationInProgress = operationInProgress;
    }

    public InProgressJobInfo getJob() {
        return job;
    }

    public void setJob(InProgressJobInfo job) {
        this.job = job;
    }
}
