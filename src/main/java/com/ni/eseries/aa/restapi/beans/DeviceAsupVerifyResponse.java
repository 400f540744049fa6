/*
 * Carries the outcome of an ASUP delivery check back to the REST client. It is marked as a JAXB
 * root element and described for Swagger, and holds a boolean result plus an optional message.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The result of verifying the ASUP settings.")
public class DeviceAsupVerifyResponse {

    @ApiModelProperty(required = true, value = "True if the ASUP delivery configuration was verified")
    private boolean successful;

    /**
     * Null until set. The class never clears it when successful is set to true.
     */
    @ApiModelProperty(value = "The reason the verification failed")
    private String errorMessage;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
