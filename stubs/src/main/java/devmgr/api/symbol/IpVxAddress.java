// Stand-in for the vendor library's devmgr.api.symbol.IpVxAddress: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IpVxAddress implements Serializable {
    private static final long serialVersionUID = 1L;
    private IpAddressType addressType;
    private String ipv4Address;
    private String ipv6Address;

    public IpAddressType getAddressType() {
        return addressType;
    }

    public void setAddressType(IpAddressType addressType) {
        this.addressType = addressType;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }
}
