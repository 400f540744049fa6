// Stand-in for the vendor library's devmgr.api.symbol.Drawer: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Drawer implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String drawerRef;
    private Location physicalLocation;

    public String getDrawerRef() {
        return drawerRef;
    }

    public void setDrawerRef(String drawerRef) {
        this.drawerRef = drawerRef;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    public String getId() {
        return drawerRef;
    }
}
