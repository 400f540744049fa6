// Stand-in for the vendor library's devmgr.api.symbol.DnsAcquisitionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DnsAcquisitionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private IpVxAddress[] dnsServers;

    public IpVxAddress[] getDnsServers() {
        return dnsServers;
    }

    public void setDnsServers(IpVxAddress[] dnsServers) {
        this.dnsServers = dnsServers;
    }
}
