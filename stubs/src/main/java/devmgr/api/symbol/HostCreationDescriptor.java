// Stand-in for the vendor library's devmgr.api.symbol.HostCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostCreationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String label;
    private String clusterRef;
    private HostChangeableProperties settings;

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

    public HostChangeableProperties getSettings() {
        return settings;
    }

    public void setSettings(HostChangeableProperties settings) {
        this.settings = settings;
    }
}
