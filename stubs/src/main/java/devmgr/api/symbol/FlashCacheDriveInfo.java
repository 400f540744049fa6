// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheDriveInfo: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheDriveInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private FlashCacheWithDrives fcWithDrives;

    public FlashCacheWithDrives getFcWithDrives() {
        return fcWithDrives;
    }

    public void setFcWithDrives(FlashCacheWithDrives fcWithDrives) {
        this.fcWithDrives = fcWithDrives;
    }
}
