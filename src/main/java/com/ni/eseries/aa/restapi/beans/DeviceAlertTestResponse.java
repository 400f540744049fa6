/*
 * Returns the outcome of an alert e-mail test as one of three values: sent, no mail server
 * configured, or send failed.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class DeviceAlertTestResponse {

    /**
     * This stays null until a setter fills it in.
     */
    @ApiModelProperty(required = true, value = "Alert e-mail test response")
    private AlertEmailTestResponse response;

    /**
     * Constant names are the values clients see.
     */
    public enum AlertEmailTestResponse {
        emailSentOK, noMailServerConfigured, emailSendFailed
    }

    public AlertEmailTestResponse getResponse() {
        return response;
    }

    public void setResponse(AlertEmailTestResponse response) {
        this.response = response;
    }
}
