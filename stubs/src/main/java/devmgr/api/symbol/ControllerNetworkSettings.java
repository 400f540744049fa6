// Stand-in for the vendor library's devmgr.api.symbol.ControllerNetworkSettings: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerNetworkSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ipv4DefaultRouterAddress;
    private DnsAcquisitionDescriptor dnsProperties;
    private NtpAcquisitionDescriptor ntpProperties;
    private IpV6AddressData ipv6DefaultRouterAddress;
    private boolean remoteAccessEnabled;

    public String getIpv4DefaultRouterAddress() {
        return ipv4DefaultRouterAddress;
    }

    public void setIpv4DefaultRouterAddress(String ipv4DefaultRouterAddress) {
        this.ipv4DefaultRouterAddress = ipv4DefaultRouterAddress;
    }

    public DnsAcquisitionDescriptor getDnsProperties() {
        return dnsProperties;
    }

    public void setDnsProperties(DnsAcquisitionDescriptor dnsProperties) {
        this.dnsProperties = dnsProperties;
    }

    public NtpAcquisitionDescriptor getNtpProperties() {
        return ntpProperties;
    }

    public void setNtpProperties(NtpAcquisitionDescriptor ntpProperties) {
        this.ntpProperties = ntpProperties;
    }

    public IpV6AddressData getIpv6DefaultRouterAddress() {
        return ipv6DefaultRouterAddress;
    }

    public void setIpv6DefaultRouterAddress(IpV6AddressData ipv6DefaultRouterAddress) {
        this.ipv6DefaultRouterAddress = ipv6DefaultRouterAddress;
    }

    public boolean isRemoteAccessEnabled() {
        return remoteAccessEnabled;
    }

    public void setRemoteAccessEnabled(boolean remoteAccessEnabled) {
        this.remoteAccessEnabled = remoteAccessEnabled;
    }
}
