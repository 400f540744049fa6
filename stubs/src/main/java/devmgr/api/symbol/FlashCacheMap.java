// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheMap: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FlashCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flashCache;
    private String cachedVolume;

    public String getFlashCache() {
        return flashCache;
    }

    public void setFlashCache(String flashCache) {
        this.flashCache = flashCache;
    }

    public String getCachedVolume() {
        return cachedVolume;
    }

    public void setCachedVolume(String cachedVolume) {
        this.cachedVolume = cachedVolume;
    }
}
