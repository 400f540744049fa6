// Stand-in for the vendor library's devmgr.api.symbol.GhostVolume: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class GhostVolume implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeRef;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }
}
