/*
 * Wraps the outcome of a syslog test send as a single enum value, which is null until set.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AlertSyslogResponse {

    @ApiModelProperty(required = true, value = "Syslog test response")
    private AlertSyslogTestResponse response;

    /**
     * Three outcomes: the message was sent, no receivers were configured, or the send failed.
     */
    public enum AlertSyslogTestResponse {
        syslogSentOK, noSyslogReceiversConfigured, syslogSendFailed
    }

    public AlertSyslogTestResponse getResponse() {
        return response;
    }

    public void setResponse(AlertSyslogTestResponse response) {
        this.response = response;
    }
}
