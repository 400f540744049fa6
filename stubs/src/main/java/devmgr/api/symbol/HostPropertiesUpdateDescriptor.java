// Stand-in for the vendor library's devmgr.api.symbol.HostPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hostRef;
    private HostChangeableProperties settings;

    public String getHostRef() {
        return hostRef;
    }

    public void setHostRef(String hostRef) {
        this.hostRef = hostRef;
    }

    public HostChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(HostChangeableProperties settings) {
        this.settings = settings;
    }
}
