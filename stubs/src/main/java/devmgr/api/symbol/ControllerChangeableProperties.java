// Stand-in for the vendor library's devmgr.api.symbol.ControllerChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerChangeableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] ipv4DefaultRouterAddress;
    private IpV6AddressData[] ipv6DefaultRouterAddress;
    private boolean[] remoteAccessEnabled;
    private DnsAcquisitionDescriptor[] dnsAcquisitionProperties;
    private NtpAcquisitionDescriptor[] ntpAcquisitionProperties;

    public String[] getIpv4DefaultRouterAddress() {
        return ipv4DefaultRouterAddress;
    }

    public void setIpv4DefaultRouterAddress(String[] ipv4DefaultRouterAddress) {
        this.ipv4DefaultRouterAddress = ipv4DefaultRouterAddress;
    }

    public IpV6AddressData[] getIpv6DefaultRouterAddress() {
        return ipv6DefaultRouterAddress;
    }

    public void setIpv6DefaultRouterAddress(IpV6AddressData[] ipv6DefaultRouterAddress) {
        this.ipv6DefaultRouterAddress = ipv6DefaultRouterAddress;
    }

    public boolean[] getRemoteAccessEnabled() {
        return remoteAccessEnabled;
    }

    public void setRemoteAccessEnabled(boolean[] remoteAccessEnabled) {
        this.remoteAccessEnabled = remoteAccessEnabled;
    }

    public DnsAcquisitionDescriptor[] getDnsAcquisitionProperties() {
        return dnsAcquisitionProperties;
    }

    public void setDnsAcquisitionProperties(DnsAcquisitionDescriptor[] dnsAcquisitionProperties) {
        this.dnsAcquisitionProperties = dnsAcquisitionProperties;
    }

    public NtpAcquisitionDescriptor[] getNtpAcquisitionProperties() {
        return ntpAcquisitionProperties;
    }

    public void setNtpAcquisitionProperties(NtpAcquisitionDescriptor[] ntpAcquisitionProperties) {
        this.ntpAcquisitionProperties = ntpAcquisitionProperties;
    }
}
