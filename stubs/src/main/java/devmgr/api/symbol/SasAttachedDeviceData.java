// Stand-in for the vendor library's devmgr.api.symbol.SasAttachedDeviceData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasAttachedDeviceData implements Serializable {
    private SasAttachedDeviceType type;
    private String expander;
    private String localController;
    private String alternateController;

    public SasAttachedDeviceType getType() {
        return type;
    }

    public void setType(SasAttachedDeviceType type) {
        this.type = type;
    }

    public String getExpander() {
        return expander;
    }

    public void setExpander(String expander) {
        this.expander = expander;
    }

    public String getLocalController() {
        return localController;
    }

    public void setLocalController(String localController) {
        this.localController = localController;
    }

    public String getAlternateController() {
        return alternateController;
    }

    public void setAlternateController(String alternateController) {
        this.alternateController = alternateController;
    }
}
