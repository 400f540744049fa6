// Stand-in for the vendor library's devmgr.api.symbol.EthernetInterfacePropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class EthernetInterfacePropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ethernetInterface;
    private EthernetInterfaceChangeableProperties settings;

    public String getEthernetInterface() {
        return ethernetInterface;
    }

    public void setEthernetInterface(String ethernetInterface) {
        this.ethernetInterface = ethernetInterface;
    }

    public EthernetInterfaceChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(EthernetInterfaceChangeableProperties settings) {
        this.settings = settings;
    }
}
