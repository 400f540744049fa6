// Stand-in for the vendor library's devmgr.api.symbol.SasExpander: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class SasExpander implements Identifiable, Serializable {
    private String expanderRef;
    private SasExpanderParent parent;
    private SasPort[] expanderPorts;

    public String getExpanderRef() {
        return expanderRef;
    }

    public void setExpanderRef(String expanderRef) {
        this.expanderRef = expanderRef;
    }

    public SasExpanderParent getParent() {
        return parent;
    }

    public void setParent(SasExpanderParent parent) {
        this.parent = parent;
    }

    public SasPort[] getExpanderPorts() {
        return expanderPorts;
    }

    public void setExpanderPorts(SasPort[] expanderPorts) {
        this.expanderPorts = expanderPorts;
    }

    public String getId() {
        return expanderRef;
    }
}
