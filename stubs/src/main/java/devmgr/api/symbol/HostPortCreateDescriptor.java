// Stand-in for the vendor library's devmgr.api.symbol.HostPortCreateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPortCreateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private HostPortMutableProperties settings;

    public HostPortMutableProperties getSettings() {
        return settings;
    }

    public void setSettings(HostPortMutableProperties settings) {
        this.settings = settings;
    }
}
