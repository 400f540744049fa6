// Stand-in for the vendor library's devmgr.api.symbol.NVMeInterfaceChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVMeInterfaceChangeableProperties implements Serializable {
    private ExtendedNVMeInterfaceChangableProperties properties;
    private String[] ipv4Address;

    public ExtendedNVMeInterfaceChangableProperties getProperties() {
        return properties;
    }

    public void setProperties(ExtendedNVMeInterfaceChangableProperties properties) {
        this.properties = properties;
    }

    public String[] getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String[] ipv4Address) {
        this.ipv4Address = ipv4Address;
    }
}
