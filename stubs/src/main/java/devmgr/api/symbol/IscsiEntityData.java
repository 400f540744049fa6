// Stand-in for the vendor library's devmgr.api.symbol.IscsiEntityData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IscsiEntityData implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hostPortsConfiguredDHCP;
    private boolean icmpPingResponseEnabled;
    private boolean isnsServerRegistrationEnabled;
    private boolean unnamedDiscoverySessionsEnabled;
    private String ipv4IsnsServerAddress;
    private IpV4ConfigMethod ipv4IsnsServerAddressConfigMethod;
    private String ipv6IsnsServerAddress;
    private IpV6ConfigMethod ipv6IsnsServerAddressConfigMethod;
    private IsnsRegistrationState isnsRegistrationState;
    private int isnsServerTcpListenPort;

    public boolean isHostPortsConfiguredDHCP() {
        return hostPortsConfiguredDHCP;
    }

    public void setHostPortsConfiguredDHCP(boolean hostPortsConfiguredDHCP) {
        this.hostPortsConfiguredDHCP = hostPortsConfiguredDHCP;
    }

    public boolean isIcmpPingResponseEnabled() {
        return icmpPingResponseEnabled;
    }

    public void setIcmpPingResponseEnabled(boolean icmpPingResponseEnabled) {
        this.icmpPingResponseEnabled = icmpPingResponseEnabled;
    }

    public boolean isIsnsServerRegistrationEnabled() {
        return isnsServerRegistrationEnabled;
    }

    public void setIsnsServerRegistrationEnabled(boolean isnsServerRegistrationEnabled) {
        this.isnsServerRegistrationEnabled = isnsServerRegistrationEnabled;
    }

    public boolean isUnnamedDiscoverySessionsEnabled() {
        return unnamedDiscoverySessionsEnabled;
    }

    public void setUnnamedDiscoverySessionsEnabled(boolean unnamedDiscoverySessionsEnabled) {
        this.unnamedDiscoverySessionsEnabled = unnamedDiscoverySessionsEnabled;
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

    public IsnsRegistrationState getIsnsRegistrationState() {
        return isnsRegistrationState;
    }

    public void setIsnsRegistrationState(IsnsRegistrationState isnsRegistrationState) {
        this.isnsRegistrationState = isnsRegistrationState;
    }

    public int getIsnsServerTcpListenPort() {
        return isnsServerTcpListenPort;
    }

    public void setIsnsServerTcpListenPort(int isnsServerTcpListenPort) {
        this.isnsServerTcpListenPort = isnsServerTcpListenPort;
    }
}
