// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeCapacityQuotaUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a volume reference with a new quota value.
 */
public class ThinVolumeCapacityQuotaUpdateDescriptor implements Serializable {
    private String volumeRef;
    private long quota;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }
}
