// Stand-in for the vendor library's devmgr.api.symbol.RemoteArray: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteArray implements Serializable {
    private SAIdentifier saId;
    private String[] remoteTargets;

    public SAIdentifier getSaId() {
        return saId;
    }

    public void setSaId(SAIdentifier saId) {
        this.saId = saId;
    }

    public String[] getRemoteTargets() {
        return remoteTargets;
    }

    public void setRemoteTargets(String[] remoteTargets) {
        this.remoteTargets = remoteTargets;
    }
}
