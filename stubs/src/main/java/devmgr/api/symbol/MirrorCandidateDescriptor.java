// Stand-in for the vendor library's devmgr.api.symbol.MirrorCandidateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorCandidateDescriptor implements Serializable {
    private String baseVolume;
    private ScsiNodeName remoteNodeName;
    private String remoteNodeWWN;

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
    }

    public ScsiNodeName getRemoteNodeName() {
        return remoteNodeName;
    }

    public void setRemoteNodeName(ScsiNodeName remoteNodeName) {
        this.remoteNodeName = remoteNodeName;
    }

    public String getRemoteNodeWWN() {
        return remoteNodeWWN;
    }

    public void setRemoteNodeWWN(String remoteNodeWWN) {
        this.remoteNodeWWN = remoteNodeWWN;
    }
}
