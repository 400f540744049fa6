// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheReconfigureDrivesDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheReconfigureDrivesDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flashCacheRef;
    private String[] driveRef;

    public String getFlashCacheRef() {
        return flashCacheRef;
    }

    public void setFlashCacheRef(String flashCacheRef) {
        this.flashCacheRef = flashCacheRef;
    }

    public String[] getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String[] driveRef) {
        this.driveRef = driveRef;
    }
}
