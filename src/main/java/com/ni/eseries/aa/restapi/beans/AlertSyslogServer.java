/*
 * Names one syslog destination through a host and a port, read and written through plain
 * accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A syslog receiver for device alerts.")
public class AlertSyslogServer {

    @ApiModelProperty(required = true, value = "The fully qualified name or IP address of the syslog receiver")
    private String serverName;

    /**
     * A boxed Integer, so an absent port stays null rather than 0; no field carries XmlElement, so
     * ParamValidator reports neither as missing.
     */
    @ApiModelProperty(required = true, value = "The port number of the syslog receiver")
    private Integer portNumber;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(Integer portNumber) {
        this.portNumber = portNumber;
    }
}
