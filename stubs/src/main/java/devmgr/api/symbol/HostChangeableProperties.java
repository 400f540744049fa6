// Stand-in for the vendor library's devmgr.api.symbol.HostChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostChangeableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] label;
    private String[] clusterRef;
    private int[] hostTypeIndex;

    public String[] getLabel() {
        return label;
    }

    public void setLabel(String[] label) {
        this.label = label;
    }

    public String[] getClusterRef() {
        return clusterRef;
    }

    public void setClusterRef(String[] clusterRef) {
        this.clusterRef = clusterRef;
    }

    public int[] getHostTypeIndex() {
        return hostTypeIndex;
    }

    public void setHostTypeIndex(int[] hostTypeIndex) {
        this.hostTypeIndex = hostTypeIndex;
    }
}
