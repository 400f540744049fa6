// Stand-in for the vendor library's devmgr.api.symbol.VolumeCache: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCache implements Serializable {
    private int readAheadMultiplier;
    private boolean readCacheEnable;
    private boolean writeCacheEnable;
    private boolean mirrorEnable;
    private boolean cwob;
    private CacheFlushModifier cacheFlushModifier;

    public int getReadAheadMultiplier() {
        return readAheadMultiplier;
    }

    public void setReadAheadMultiplier(int readAheadMultiplier) {
        this.readAheadMultiplier = readAheadMultiplier;
    }

    public boolean isReadCacheEnable() {
        return readCacheEnable;
    }

    public void setReadCacheEnable(boolean readCacheEnable) {
        this.readCacheEnable = readCacheEnable;
    }

    public boolean isWriteCacheEnable() {
        return writeCacheEnable;
    }

    public void setWriteCacheEnable(boolean writeCacheEnable) {
        this.writeCacheEnable = writeCacheEnable;
    }

    public boolean isMirrorEnable() {
        return mirrorEnable;
    }

    public void setMirrorEnable(boolean mirrorEnable) {
        this.mirrorEnable = mirrorEnable;
    }

    public boolean isCwob() {
        return cwob;
    }

    public void setCwob(boolean cwob) {
        this.cwob = cwob;
    }

    public CacheFlushModifier getCacheFlushModifier() {
        return cacheFlushModifier;
    }

    public void setCacheFlushModifier(CacheFlushModifier cacheFlushModifier) {
        this.cacheFlushModifier = cacheFlushModifier;
    }
}
