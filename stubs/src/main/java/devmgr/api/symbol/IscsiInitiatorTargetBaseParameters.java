// Stand-in for the vendor library's devmgr.api.symbol.IscsiInitiatorTargetBaseParameters: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IscsiInitiatorTargetBaseParameters implements Serializable {
    private static final long serialVersionUID = 1L;
    private TargetPortal[] portals;

    public TargetPortal[] getPortals() {
        return portals;
    }

    public void setPortals(TargetPortal[] portals) {
        this.portals = portals;
    }
}
