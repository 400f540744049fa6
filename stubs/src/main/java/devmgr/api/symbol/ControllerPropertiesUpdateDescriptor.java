// Stand-in for the vendor library's devmgr.api.symbol.ControllerPropertiesUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerPropertiesUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String controller;
    private ControllerChangeableProperties settings;

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public ControllerChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(ControllerChangeableProperties settings) {
        this.settings = settings;
    }
}
