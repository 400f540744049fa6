// Stand-in for the vendor library's devmgr.api.symbol.NetworkAddress: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NetworkAddress implements Serializable {
    private NetworkAddressType addrType;
    private IpVxAddress ipvxAddress;

    public NetworkAddressType getAddrType() {
        return addrType;
    }

    public void setAddrType(NetworkAddressType addrType) {
        this.addrType = addrType;
    }

    public IpVxAddress getIpvxAddress() {
        return ipvxAddress;
    }

    public void setIpvxAddress(IpVxAddress ipvxAddress) {
        this.ipvxAddress = ipvxAddress;
    }
}
