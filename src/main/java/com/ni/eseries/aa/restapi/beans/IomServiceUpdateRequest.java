/*
 * Carries the requested on or off state for the IOM service. As a primitive boolean, a body
 * without the field reads as false, the same as asking to disable the service.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "Updates the IOM service configuration.")
public class IomServiceUpdateRequest {

    @ApiModelProperty(required = true, value = "True to enable the IOM service (automatic IOM firmware synchronization)")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
