// Stand-in for the vendor library's devmgr.api.symbol.MirrorVolumeCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorVolumeCandidate implements Serializable {
    private String remoteVolWWN;

    public String getRemoteVolWWN() {
        return remoteVolWWN;
    }

    public void setRemoteVolWWN(String remoteVolWWN) {
        this.remoteVolWWN = remoteVolWWN;
    }
}
