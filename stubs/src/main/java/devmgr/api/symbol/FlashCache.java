// Stand-in for the vendor library's devmgr.api.symbol.FlashCache: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCache implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flashCacheRef;
    private FlashCacheBase flashCacheBase;
    private FlashCacheDriveInfo fcDriveInfo;

    public String getFlashCacheRef() {
        return flashCacheRef;
    }

    public void setFlashCacheRef(String flashCacheRef) {
        this.flashCacheRef = flashCacheRef;
    }

    public FlashCacheBase getFlashCacheBase() {
        return flashCacheBase;
    }

    public void setFlashCacheBase(FlashCacheBase flashCacheBase) {
        this.flashCacheBase = flashCacheBase;
    }

    public FlashCacheDriveInfo getFcDriveInfo() {
        return fcDriveInfo;
    }

    public void setFcDriveInfo(FlashCacheDriveInfo fcDriveInfo) {
        this.fcDriveInfo = fcDriveInfo;
    }

    public String getLabel() {
        return flashCacheBase == null ? null : flashCacheBase.getLabel();
    }
}
