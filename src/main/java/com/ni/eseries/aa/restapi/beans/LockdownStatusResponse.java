/*
 * Response giving whether a storage system is in lockdown, its cause and the system's label,
 * through public fields bound directly.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * lockdownType starts empty and is filled only when the storage system is in lockdown.
 */
@XmlRootElement
@ApiModel(description = "The lockdown status of a storage system")
public class LockdownStatusResponse {
    /**
     * The field itself is named isLockdown, so JAXB binds it under that name rather than as a bean
     * property called lockdown.
     */
    @ApiModelProperty(required = true, value = "True if the storage system is in lockdown")
    public boolean isLockdown;

    @ApiModelProperty(required = true, value = "The cause of the lockdown; empty when not in lockdown")
    public String lockdownType = "";

    @ApiModelProperty(value = "The name of the storage system")
    public String storageSystemLabel;
}
