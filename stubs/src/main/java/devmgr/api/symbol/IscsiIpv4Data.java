// Stand-in for the vendor library's devmgr.api.symbol.IscsiIpv4Data: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IscsiIpv4Data implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ipv4Address;

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }
}
