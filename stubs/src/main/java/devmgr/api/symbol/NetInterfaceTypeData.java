// Stand-in for the vendor library's devmgr.api.symbol.NetInterfaceTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NetInterfaceTypeData implements Serializable {
    private NetInterfaceType interfaceType;
    private EthernetInterface ethernet;

    public NetInterfaceType getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(NetInterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    public EthernetInterface getEthernet() {
        return ethernet;
    }

    public void setEthernet(EthernetInterface ethernet) {
        this.ethernet = ethernet;
    }
}
