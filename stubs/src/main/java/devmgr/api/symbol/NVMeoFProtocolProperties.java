// Stand-in for the vendor library's devmgr.api.symbol.NVMeoFProtocolProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeoFProtocolProperties implements Serializable {
    private NVMeoFRDMAProvider provider;
    private String ipv4Address;

    public NVMeoFRDMAProvider getProvider() {
        return provider;
    }

    public void setProvider(NVMeoFRDMAProvider provider) {
        this.provider = provider;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }
}
