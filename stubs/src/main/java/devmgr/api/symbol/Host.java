// Stand-in for the vendor library's devmgr.api.symbol.Host: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Host implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String hostRef;
    private String label;
    private String clusterRef;
    private int hostTypeIndex;
    private boolean isSAControlled;

    public String getHostRef() {
        return hostRef;
    }

    public void setHostRef(String hostRef) {
        this.hostRef = hostRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getClusterRef() {
        return clusterRef;
    }

    public void setClusterRef(String clusterRef) {
        this.clusterRef = clusterRef;
    }

    public int getHostTypeIndex() {
        return hostTypeIndex;
    }

    public void setHostTypeIndex(int hostTypeIndex) {
        this.hostTypeIndex = hostTypeIndex;
    }

    public boolean isIsSAControlled() {
        return isSAControlled;
    }

    public void setIsSAControlled(boolean isSAControlled) {
        this.isSAControlled = isSAControlled;
    }

    public String getId() {
        return hostRef;
    }
}
