// Stand-in for the vendor library's devmgr.api.symbol.AccessVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AccessVolume implements Serializable {
    private static final long serialVersionUID = 1L;
    private String accessVolumeRef;
    private String label;
    private String worldWideName;
    private String currentManager;

    public String getAccessVolumeRef() {
        return accessVolumeRef;
    }

    public void setAccessVolumeRef(String accessVolumeRef) {
        this.accessVolumeRef = accessVolumeRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWorldWideName() {
        return worldWideName;
    }

    public void setWorldWideName(String worldWideName) {
        this.worldWideName = worldWideName;
    }

    public String getCurrentManager() {
        return currentManager;
    }

    public void setCurrentManager(String currentManager) {
        this.currentManager = currentManager;
    }
}
