// Stand-in for the vendor library's devmgr.api.symbol.VolumeFlashCacheDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeFlashCacheDescriptor implements Serializable {
    private String flashCacheRef;
    private String volumeRef;

    public String getFlashCacheRef() {
        return flashCacheRef;
    }

    public void setFlashCacheRef(String flashCacheRef) {
        this.flashCacheRef = flashCacheRef;
    }

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
    }
}
