// Stand-in for the vendor library's devmgr.api.symbol.VolumeCacheParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCacheParamsUpdateDescriptor implements Serializable {
    private String volumeRef;
    private boolean readCacheEnable;
    private boolean writeCacheEnable;
    private boolean mirrorEnable;
    private boolean cwob;
    private int readAheadMultiplier;
    private CacheFlushModifier cacheFlushModifier;

    public String getVolumeRef() {
        return volumeRef;
    }

    public void setVolumeRef(String volumeRef) {
        this.volumeRef = volumeRef;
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

    public int getReadAheadMultiplier() {
        return readAheadMultiplier;
    }

    public void setReadAheadMultiplier(int readAheadMultiplier) {
        this.readAheadMultiplier = readAheadMultiplier;
    }

    public CacheFlushModifier getCacheFlushModifier() {
        return cacheFlushModifier;
    }

    public void setCacheFlushModifier(CacheFlushModifier cacheFlushModifier) {
        this.cacheFlushModifier = cacheFlushModifier;
    }
}
