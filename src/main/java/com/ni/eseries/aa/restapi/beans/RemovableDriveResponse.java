/*
 * Reports, for one storage pool, how many of its drives can be removed to shrink it; a response is
 * built through the two setters and read back through the matching getters.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Specify the removableDriveCount for each storagePool.
 */
@XmlRootElement
@ApiModel(
    description = "")
public class RemovableDriveResponse {
    @ApiModelProperty(
        required = true,
        value = "The id of the StoragePool.")
    private String poolId;

    /**
     * Being an Integer rather than an int, the count is null until setRemovableDriveCount is
     * called.
     */
    @ApiModelProperty(
        required = true,
        value = "Maximum number of drives that can be removed from the StoragePool in order to shrink "
            + "     its capacity and disk usage.")
    private Integer removableDriveCount;

    public Integer getRemovableDriveCount() {
        return removableDriveCount;
    }

    public void setRemovableDriveCount(Integer removableDriveCount) {
        this.removableDriveCount = removableDriveCount;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }
}
