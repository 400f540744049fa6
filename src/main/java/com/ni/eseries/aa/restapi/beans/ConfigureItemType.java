/*
 * Enumerates the settings a configuration entry can target for one storage system: identity
 * values, credentials, metadata and per-controller network values.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The type of data element being configured")
public enum ConfigureItemType {
    /**
     * Controller values follow one pattern: controller A or B, port 1 or 2, then an IPv4 or IPv6
     * address or netmask. Gateways are set per controller only.
     */
    systemSerialNumber,
    controllerAPort1IP4,
    controllerAPort2IP4,
    controllerBPort1IP4,
    controllerBPort2IP4,
    controllerAPort1IP6,
    controllerAPort2IP6,
    controllerBPort1IP6,
    controllerBPort2IP6,
    controllerAPort1Netmask4,
    controllerAPort2Netmask4,
    controllerBPort1Netmask4,
    controllerBPort2Netmask4,
    controllerAPort1Netmask6,
    controllerAPort2Netmask6,
    controllerBPort1Netmask6,
    controllerBPort2Netmask6,
    controllerAIPv4GW,
    controllerAIPv6GW,
    controllerBIPv4GW,
    controllerBIPv6GW,
    systemLabel,
    saPassword,
    systemKey,
    metaData;
}
