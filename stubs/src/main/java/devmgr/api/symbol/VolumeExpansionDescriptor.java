// Stand-in for the vendor library's devmgr.api.symbol.VolumeExpansionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeExpansionDescriptor implements Serializable {
    private String volumeRef;
    private long newCapacity;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }

    public long getNewCapacity() {
        return newCapacity;
    }

    public void setNewCapacity(long newCapacity) {
        this.newCapacity = newCapacity;
    }
}
