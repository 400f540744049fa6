/*
 * Lists the states a managed storage system can be reported in. Each constant is tagged at
 * construction with a fixed objectGraphCurrent flag, which callers read through
 * isObjectGraphCurrent.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel
public enum StorageSystemStatus {
    @ApiModelProperty("The storage-system has not been contacted since being added or since the startup of the Web Services instance")
    neverContacted(false),
    @ApiModelProperty("The storage-system was accessible at one time, but is now inaccessible and may be offline")
    offline(false),
    @ApiModelProperty("The storage-system is currently in an optimal status")
    optimal(true),
    @ApiModelProperty("The storage-system has a warning/failure condition that needs to be resolved, but it is available to management operations")
    needsAttn(true),
    @ApiModelProperty("This status is used in event reporting to denote that the system has been removed from management")
    removed(false),
    @ApiModelProperty("This status is used in event reporting to denote that a new system has added under management")
    newDevice(true),
    @ApiModelProperty("The storage-system is reporting that it is in a lock-down state (limited management)")
    lockDown(true);

    /**
     * True for optimal, needsAttn, newDevice and lockDown, and false for neverContacted, offline
     * and removed. The field is final and set once per constant, so it cannot change at run time.
     */
    private final boolean objectGraphCurrent;

    private StorageSystemStatus(boolean objectGraphCurrent) {
        this.objectGraphCurrent = objectGraphCurrent;
    }

    public boolean isObjectGraphCurrent() {
        return objectGraphCurrent;
    }
}
