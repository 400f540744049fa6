// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeExpansionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a volume reference with a capacity value.
 */
public class ThinVolumeExpansionDescriptor implements Serializable {
    private String volumeRef;
    private long capacity;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
}
