// Stand-in for the vendor library's devmgr.api.symbol.Cluster: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Cluster implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String clusterRef;
    private String label;
    private boolean isSAControlled;

    public String getClusterRef() {
        return clusterRef;
    }

    public void setClusterRef(String clusterRef) {
        this.clusterRef = clusterRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isIsSAControlled() {
        return isSAControlled;
    }

    public void setIsSAControlled(boolean isSAControlled) {
        this.isSAControlled = isSAControlled;
    }

    public String getId() {
        return clusterRef;
    }
}
