// Stand-in for the vendor library's devmgr.api.symbol.EthernetIoInterface: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class EthernetIoInterface implements Serializable {
    private static final long serialVersionUID = 1L;
    private String interfaceRef;
    private String macAddress;

    public String getInterfaceRef() {
        return interfaceRef;
    }

    public void setInterfaceRef(String interfaceRef) {
        this.interfaceRef = interfaceRef;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
