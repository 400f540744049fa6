/*
 * Carries what a client sends to start a discovery scan: the address range, whether to include
 * agent-managed systems, and optional limits on concurrency and per-address timeout.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The range to scan: an IPv4 range, or an IPv6 range where IPv6 discovery is enabled.
 */
@XmlRootElement
@ApiModel(description = "Start a discovery operation over a range of IP addresses")
public class DiscoveryStartRequest {
    /**
     * Both ends are plain strings. The bean parses and checks nothing, so a malformed address, or
     * a start that comes after the end, passes through unchanged.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The first IP address of the range")
    public String startIP;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The last IP address of the range")
    public String endIP;

    /**
     * Being a primitive, an absent value reads as false, matching the declared default.
     */
    @XmlElement(required = false, defaultValue = "false")
    @ApiModelProperty(required = false, value = "Also discover storage systems managed through an in-band agent")
    public boolean useAgents;

    /**
     * Zero or less keeps the discovery's own default.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The maximum number of ports (connections) to use at once")
    public int maxPortsToUse;

    /**
     * Zero or less keeps the discovery's own default.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The connection timeout for each address")
    public int connectionTimeout;
}
