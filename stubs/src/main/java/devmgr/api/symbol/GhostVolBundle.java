// Stand-in for the vendor library's devmgr.api.symbol.GhostVolBundle: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class GhostVolBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private GhostVolume[] ghostVol;

    public GhostVolume[] getGhostVol() {
        return ghostVol;
    }

    public void setGhostVol(GhostVolume[] ghostVol) {
        this.ghostVol = ghostVol;
    }
}
