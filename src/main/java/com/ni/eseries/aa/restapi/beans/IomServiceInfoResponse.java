/*
 * Reports, with one flag, whether the IOM service is enabled. It pairs with
 * IomServiceUpdateRequest, whose field is named enable rather than enabled.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "IOM service information.")
public class IomServiceInfoResponse {

    @ApiModelProperty(required = true, value = "True if the IOM service (automatic IOM firmware synchronization) is enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
