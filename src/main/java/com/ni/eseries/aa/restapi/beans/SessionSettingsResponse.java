/*
 * Returns the server's session timeout settings: a fixed minimum inactivity period taken from the
 * SessionSettings constant, and the configured inactivity period set by the caller.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.model.settings.SessionSettings;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Session settings wrapper that includes read-only fields
 */
@XmlRootElement
@ApiModel(
    description = "Server session settings response.")
public class SessionSettingsResponse {
    /**
     * There is no setter and only the initializer assigns it, so every response reports the same
     * minimum.
     */
    @ApiModelProperty(
        required = true,
        value = "Minimum session inactivity period, in seconds.")
    private Integer minimumSessionInactivePeriod = SessionSettings.MIN_SESSION_INACTIVE_PERIOD;

    @ApiModelProperty(
        required = true,
        value = "Session inactivity period, in seconds, before the session times out. "
            + "A value of zero indicates the session should never timeout.")
    private Integer sessionInactivePeriod;

    public Integer getMinimumSessionInactivePeriod() {
        return minimumSessionInactivePeriod;
    }

    /**
     * Null until setSessionInactivePeriod is called.
     */
    public Integer getSessionInactivePeriod() {
        return sessionInactivePeriod;
    }

    public void setSessionInactivePeriod(Integer sessionInactivePeriod) {
        this.sessionInactivePeriod = sessionInactivePeriod;
    }
}
