// Stand-in for the vendor library's devmgr.api.symbol.NVMeoFIbChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeoFIbChangeableProperties implements Serializable {
    private String[] ipv4Address;

    public String[] getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String[] ipv4Address) {
        this.ipv4Address = ipv4Address;
    }
}
