// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeExpansionPolicyUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a volume reference with an expansion policy value.
 */
public class ThinVolumeExpansionPolicyUpdateDescriptor implements Serializable {
    private String volumeRef;
    private ThinVolumeRepositoryExpansionPolicy policy;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public ThinVolumeRepositoryExpansionPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(ThinVolumeRepositoryExpansionPolicy policy) {
        this.policy = policy;
    }
}
