// Stand-in for the vendor library's devmgr.api.symbol.FlashCacheBundle: only the members this project calls.
package devmgr.api.symbol;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;

// getFlashCache casts to FlashCacheEx[]: the graph fetch installs the type overrides, so the
// array holds FlashCacheEx elements.
// JSON reads the fields, so a graph decoded without those overrides (the SYMbol tunnel) is written
// whole instead of failing at the cast.
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class FlashCacheBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private FlashCacheMap[] flashCacheMap;

    public FlashCacheMap[] getFlashCacheMap() {
        return flashCacheMap;
    }

    public void setFlashCacheMap(FlashCacheMap[] flashCacheMap) {
        this.flashCacheMap = flashCacheMap;
    }

    private FlashCache[] flashCache;

    public devmgr.api.model.FlashCacheEx[] getFlashCache() {
        return (devmgr.api.model.FlashCacheEx[]) flashCache;
    }

    public void setFlashCache(FlashCache[] flashCache) {
        this.flashCache = flashCache;
    }
}
