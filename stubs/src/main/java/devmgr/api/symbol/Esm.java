// Stand-in for the vendor library's devmgr.api.symbol.Esm: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Esm implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String esmRef;
    private Location physicalLocation;
    private EsmInterfaceAttributes esmInterfaceAttributes;

    public String getEsmRef() {
        return esmRef;
    }

    public void setEsmRef(String esmRef) {
        this.esmRef = esmRef;
    }

    public Location getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(Location physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    public EsmInterfaceAttributes getEsmInterfaceAttributes() {
        return esmInterfaceAttributes;
    }

    public void setEsmInterfaceAttributes(EsmInterfaceAttributes esmInterfaceAttributes) {
        this.esmInterfaceAttributes = esmInterfaceAttributes;
    }

    public String getId() {
        return esmRef;
    }
}
