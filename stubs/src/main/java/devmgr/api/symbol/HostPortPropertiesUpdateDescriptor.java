// Stand-in for the vendor library's devmgr.api.symbol.HostPortPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPortPropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hostPortRef;
    private HostPortMutableProperties settings;

    public String getHostPortRef() {
        return hostPortRef;
    }

    public void setHostPortRef(String hostPortRef) {
        this.hostPortRef = hostPortRef;
    }

    public HostPortMutableProperties getSettings() {
        return settings;
    }

    public void setSettings(HostPortMutableProperties settings) {
        this.settings = settings;
    }
}
