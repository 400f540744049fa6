// Stand-in for the vendor library's devmgr.api.symbol.InitiatorCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InitiatorCreationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private InitiatorChangeableProperties settings;

    public InitiatorChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(InitiatorChangeableProperties settings) {
        this.settings = settings;
    }
}
