/*
 * Request body listing the drive ids to add to an existing storage pool.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to add Drives to a Pool.
 */
@XmlRootElement
@ApiModel(description = "Used for expanding the capacity of a Storage Pool.")
public class StoragePoolExpansionRequest {

    /**
     * The drive-count limits stated here are documentation only; nothing in this class checks
     * them.
     */
    @ApiModelProperty(required = true, value = "The list of drives to add to the Pool. A" +
            " maximum of 12 drives is allowed for Pools of type raidDiskPool and 2 for others.")
    public List<String> drives;

}
