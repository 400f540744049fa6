// Stand-in for the vendor library's devmgr.api.symbol.InitiatorPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InitiatorPropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String initiatorRef;
    private InitiatorChangeableProperties settings;

    public String getInitiatorRef() {
        return initiatorRef;
    }

    public void setInitiatorRef(String initiatorRef) {
        this.initiatorRef = initiatorRef;
    }

    public InitiatorChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(InitiatorChangeableProperties settings) {
        this.settings = settings;
    }
}
