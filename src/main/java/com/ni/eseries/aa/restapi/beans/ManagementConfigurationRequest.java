/*
 * Request body for configuring one controller's ethernet management interface: remote access,
 * interface name, speed, IPv4 and IPv6 addressing, DNS and NTP. Only controllerRef and
 * interfaceRef are required; every other field is a wrapper, enum or reference, so null marks a
 * setting the caller did not send. The bean holds no logic, and nothing in it checks that
 * addresses are well formed or that the fields agree with one another.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DnsAcquisitionDescriptor;
import devmgr.api.symbol.EthernetSpeedSetting;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.NtpAcquisitionDescriptor;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fields left null keep their current values.
 */
@XmlRootElement
@ApiModel(description = "Configure the ethernet management connection of a controller")
public class ManagementConfigurationRequest {
    /**
     * Names the controller by its reference string; together with interfaceRef it selects the
     * single interface that the rest of the request applies to.
     */
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The controller whose management interface to configure")
    public String controllerRef;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The management interface to configure")
    public String interfaceRef;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable remote access (rlogin) to the controller")
    public Boolean enableRemoteAccess;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The name of the interface")
    public String interfaceName;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The configured speed of the interface")
    public EthernetSpeedSetting speedSetting;

    /**
     * The IPv4 group starts here: the address, mask and gateway are taken as plain text, and
     * ipv4AddressConfigMethod chooses between a static address and DHCP.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable IPv4 on the interface")
    public Boolean ipv4Enabled;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The static IPv4 address")
    public String ipv4Address;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv4 subnet mask")
    public String ipv4SubnetMask;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "How the IPv4 address is obtained (configStatic or configDhcp)")
    public IpV4ConfigMethod ipv4AddressConfigMethod;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv4 gateway address")
    public String ipv4GatewayAddress;

    /**
     * The IPv6 group mirrors the IPv4 one, with ipv6AddressConfigMethod choosing between static
     * and stateless configuration.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "True to enable IPv6 on the interface")
    public Boolean ipv6Enabled;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv6 local address")
    public String ipv6LocalAddress;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The static IPv6 routable address")
    public String ipv6StaticRoutableAddress;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "How the IPv6 address is obtained (configStatic or configStateless)")
    public IpV6ConfigMethod ipv6AddressConfigMethod;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The IPv6 gateway address")
    public String ipv6GatewayAddress;

    /**
     * DNS and NTP settings are whole descriptors rather than fields of this bean, so each is sent
     * or left out as one unit.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The DNS server settings of the controller")
    public DnsAcquisitionDescriptor dnsAcquisitionDescriptor;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The NTP server settings of the controller")
    public NtpAcquisitionDescriptor ntpAcquisitionDescriptor;
}
