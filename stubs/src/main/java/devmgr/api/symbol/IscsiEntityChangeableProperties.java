// Stand-in for the vendor library's devmgr.api.symbol.IscsiEntityChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IscsiEntityChangeableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean[] icmpPingResponseEnabled;
    private boolean[] isnsServerRegistrationEnabled;
    private boolean[] unnamedDiscoverySessionsEnabled;
    private String[] ipv4IsnsServerAddress;
    private String[] ipv6IsnsServerAddress;
    private IpV4ConfigMethod[] ipv4IsnsServerAddressConfigMethod;
    private int[] isnsServerTcpListenPort;

    public boolean[] getIcmpPingResponseEnabled() {
        return icmpPingResponseEnabled;
    }

    public void setIcmpPingResponseEnabled(boolean[] icmpPingResponseEnabled) {
        this.icmpPingResponseEnabled = icmpPingResponseEnabled;
    }

    public boolean[] getIsnsServerRegistrationEnabled() {
        return isnsServerRegistrationEnabled;
    }

    public void setIsnsServerRegistrationEnabled(boolean[] isnsServerRegistrationEnabled) {
        this.isnsServerRegistrationEnabled = isnsServerRegistrationEnabled;
    }

    public boolean[] getUnnamedDiscoverySessionsEnabled() {
        return unnamedDiscoverySessionsEnabled;
    }

    public void setUnnamedDiscoverySessionsEnabled(boolean[] unnamedDiscoverySessionsEnabled) {
        this.unnamedDiscoverySessionsEnabled = unnamedDiscoverySessionsEnabled;
    }

    public String[] getIpv4IsnsServerAddress() {
        return ipv4IsnsServerAddress;
    }

    public void setIpv4IsnsServerAddress(String[] ipv4IsnsServerAddress) {
        this.ipv4IsnsServerAddress = ipv4IsnsServerAddress;
    }

    public String[] getIpv6IsnsServerAddress() {
        return ipv6IsnsServerAddress;
    }

    public void setIpv6IsnsServerAddress(String[] ipv6IsnsServerAddress) {
        this.ipv6IsnsServerAddress = ipv6IsnsServerAddress;
    }

    public IpV4ConfigMethod[] getIpv4IsnsServerAddressConfigMethod() {
        return ipv4IsnsServerAddressConfigMethod;
    }

    public void setIpv4IsnsServerAddressConfigMethod(IpV4ConfigMethod[] ipv4IsnsServerAddressConfigMethod) {
        this.ipv4IsnsServerAddressConfigMethod = ipv4IsnsServerAddressConfigMethod;
    }

    public int[] getIsnsServerTcpListenPort() {
        return isnsServerTcpListenPort;
    }

    public void setIsnsServerTcpListenPort(int[] isnsServerTcpListenPort) {
        this.isnsServerTcpListenPort = isnsServerTcpListenPort;
    }
}
