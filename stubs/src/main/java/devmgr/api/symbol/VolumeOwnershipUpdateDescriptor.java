// Stand-in for the vendor library's devmgr.api.symbol.VolumeOwnershipUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeOwnershipUpdateDescriptor implements Serializable {
    private String volumeRef;
    private String manager;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }
}
