// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeMember: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeMember implements Serializable {
    private static final long serialVersionUID = 1L;
    private String concatVolRef;
    private String storageVolumeRef;

    public String getConcatVolRef() {
        return concatVolRef;
    }

    public void setConcatVolRef(String concatVolRef) {
        this.concatVolRef = concatVolRef;
    }

    public String getStorageVolumeRef() {
        return storageVolumeRef;
    }

    public void setStorageVolumeRef(String storageVolumeRef) {
        this.storageVolumeRef = storageVolumeRef;
    }
}
