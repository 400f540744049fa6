// Stand-in for the vendor library's devmgr.api.symbol.ChannelPortParent: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ChannelPortParent implements Serializable {
    private static final long serialVersionUID = 1L;
    private ChannelPortParentType type;
    private String controllerRef;
    private String esmRef;

    public ChannelPortParentType getType() {
        return type;
    }

    public void setType(ChannelPortParentType type) {
        this.type = type;
    }

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public String getEsmRef() {
        return esmRef;
    }

    public void setEsmRef(String esmRef) {
        this.esmRef = esmRef;
    }
}
