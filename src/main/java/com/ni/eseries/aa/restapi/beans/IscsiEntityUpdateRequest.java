/*
 * Carries a partial update of the storage system's iSCSI entity settings, read from the request
 * body into public fields and described to Swagger; the class holds no logic. Every field is a
 * wrapper type, enum or string, so an absent element stays null and can be told apart from an
 * explicit false or zero.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.IpV4ConfigMethod;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Update the iSCSI entity settings.")
public class IscsiEntityUpdateRequest {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to answer ICMP ping requests")
    public Boolean icmpPingResponseEnabled;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to allow unnamed discovery sessions")
    public Boolean unnamedDiscoverySessionsEnabled;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to register with an iSNS server")
    public Boolean isnsServerRegistrationEnabled;

    /**
     * Only the address text is carried; nothing here checks its format or that it agrees with the
     * config method below.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv4 address of the iSNS server")
    public String ipv4IsnsServerAddress;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "How the IPv4 iSNS server address is obtained")
    public IpV4ConfigMethod ipv4IsnsServerAddressConfigMethod;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv6 address of the iSNS server")
    public String ipv6IsnsServerAddress;

    /**
     * Integer rather than int, so an omitted port stays null instead of turning into 0.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The TCP port of the iSNS server")
    public Integer isnsServerTcpListenPort;
}
