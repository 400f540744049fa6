/*
 * Reports the storage system's iSCSI entity settings: ping and unnamed discovery session switches,
 * iSNS registration with its IPv4 and IPv6 server addresses, how each address is obtained, the TCP
 * port and registration state, and whether host ports use DHCP. Each IP version keeps its address
 * and config method as a separate pair, and all fields are set and read through plain accessors.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.IsnsRegistrationState;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "iSCSI entity settings of the storage system.")
public class IscsiEntityResponse {

    /**
     * The three leading booleans are marked required in the API and, being primitives, read false
     * when unset.
     */
    @ApiModelProperty(required = true, value = "True if the controllers answer ICMP ping requests")
    private boolean icmpPingResponseEnabled;

    @ApiModelProperty(required = true, value = "True if unnamed discovery sessions are allowed")
    private boolean unnamedDiscoverySessionsEnabled;

    /**
     * The iSNS fields that follow are independent of this flag, and the bean keeps them even when
     * registration is disabled.
     */
    @ApiModelProperty(required = true, value = "True if registration with an iSNS server is enabled")
    private boolean isnsServerRegistrationEnabled;

    /**
     * A plain string, while the matching IpV4ConfigMethod field records how the address was
     * obtained. Both are null until set.
     */
    @ApiModelProperty(value = "The IPv4 address of the iSNS server")
    private String ipv4IsnsServerAddress;

    @ApiModelProperty(value = "How the IPv4 iSNS server address is obtained")
    private IpV4ConfigMethod ipv4IsnsServerAddressConfigMethod;

    /**
     * Mirrors the IPv4 pair but uses the separate IpV6ConfigMethod type, so a method value of one
     * version cannot be assigned to the other version's field.
     */
    @ApiModelProperty(value = "The IPv6 address of the iSNS server")
    private String ipv6IsnsServerAddress;

    @ApiModelProperty(value = "How the IPv6 iSNS server address is obtained")
    private IpV6ConfigMethod ipv6IsnsServerAddressConfigMethod;

    /**
     * A primitive int, so an unset port reads as 0, which is not a usable TCP port. Valid ports
     * run from 1 to 65535, and nothing here checks that range.
     */
    @ApiModelProperty(value = "The TCP port of the iSNS server")
    private int isnsServerTcpListenPort;

    /**
     * An IsnsRegistrationState value from the devmgr symbol layer, null until set.
     */
    @ApiModelProperty(value = "The state of the registration with the iSNS server")
    private IsnsRegistrationState isnsRegistrationState;

    /**
     * One flag covers the host ports as a whole rather than each port separately.
     */
    @ApiModelProperty(value = "True if the host ports are configured through DHCP")
    private boolean hostPortsConfiguredDHCP;

    public boolean isIcmpPingResponseEnabled() {
        return icmpPingResponseEnabled;
    }

    public void setIcmpPingResponseEnabled(boolean icmpPingResponseEnabled) {
        this.icmpPingResponseEnabled = icmpPingResponseEnabled;
    }

    public boolean isUnnamedDiscoverySessionsEnabled() {
        return unnamedDiscoverySessionsEnabled;
    }

    public void setUnnamedDiscoverySessionsEnabled(boolean unnamedDiscoverySessionsEnabled) {
        this.unnamedDiscoverySessionsEnabled = unnamedDiscoverySessionsEnabled;
    }

    public boolean isIsnsServerRegistrationEnabled() {
        return isnsServerRegistrationEnabled;
    }

    public void setIsnsServerRegistrationEnabled(boolean isnsServerRegistrationEnabled) {
        this.isnsServerRegistrationEnabled = isnsServerRegistrationEnabled;
    }

    public String getIpv4IsnsServerAddress() {
        return ipv4IsnsServerAddress;
    }

    public void setIpv4IsnsServerAddress(String ipv4IsnsServerAddress) {
        this.ipv4IsnsServerAddress = ipv4IsnsServerAddress;
    }

    public IpV4ConfigMethod getIpv4IsnsServerAddressConfigMethod() {
        return ipv4IsnsServerAddressConfigMethod;
    }

    public void setIpv4IsnsServerAddressConfigMethod(IpV4ConfigMethod ipv4IsnsServerAddressConfigMethod) {
        this.ipv4IsnsServerAddressConfigMethod = ipv4IsnsServerAddressConfigMethod;
    }

    public String getIpv6IsnsServerAddress() {
        return ipv6IsnsServerAddress;
    }

    public void setIpv6IsnsServerAddress(String ipv6IsnsServerAddress) {
        this.ipv6IsnsServerAddress = ipv6IsnsServerAddress;
    }

    public IpV6ConfigMethod getIpv6IsnsServerAddressConfigMethod() {
        return ipv6IsnsServerAddressConfigMethod;
    }

    public void setIpv6IsnsServerAddressConfigMethod(IpV6ConfigMethod ipv6IsnsServerAddressConfigMethod) {
        this.ipv6IsnsServerAddressConfigMethod = ipv6IsnsServerAddressConfigMethod;
    }

    public int getIsnsServerTcpListenPort() {
        return isnsServerTcpListenPort;
    }

    public void setIsnsServerTcpListenPort(int isnsServerTcpListenPort) {
        this.isnsServerTcpListenPort = isnsServerTcpListenPort;
    }

    public IsnsRegistrationState getIsnsRegistrationState() {
        return isnsRegistrationState;
    }

    public void setIsnsRegistrationState(IsnsRegistrationState isnsRegistrationState) {
        this.isnsRegistrationState = isnsRegistrationState;
    }

    public boolean isHostPortsConfiguredDHCP() {
        return hostPortsConfiguredDHCP;
    }

    public void setHostPortsConfiguredDHCP(boolean hostPortsConfiguredDHCP) {
        this.hostPortsConfiguredDHCP = hostPortsConfiguredDHCP;
    }
}
