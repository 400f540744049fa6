// Stand-in for the vendor library's devmgr.api.model.VolumeEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.Volume;
import devmgr.api.symbol.VolumeCache;

import java.util.Collections;
import java.util.List;

/** A standard volume with what the object graph fetch works out about it. */
public class VolumeEx extends Volume implements UserVolume {
    private VolumeUse volumeUse;
    private List<VolumeMetadataItem> metadata = Collections.emptyList();
    private List<LUNMapping> mappings = Collections.emptyList();
    private boolean volumeCopySource;
    private boolean volumeCopyTarget;
    private boolean onlineVolumeCopy;
    private boolean remoteMirrorSource;
    private boolean remoteMirrorTarget;
    private boolean asyncMirrorSource;
    private boolean asyncMirrorTarget;
    private boolean pitBaseVolume;
    private boolean volumeFull;
    private boolean dataAssurance;
    private boolean diskPool;
    private boolean flashCached;
    private long increasingBy;

    @Override
    public String getName() {
        return getLabel();
    }

    @Override
    public String getWwn() {
        return getWorldWideName();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.volume;
    }

    @Override
    public long getTotalSizeInBytes() {
        return getCapacity();
    }

    @Override
    public String getCurrentControllerId() {
        return getCurrentManager();
    }

    @Override
    public String getPreferredControllerId() {
        return getPreferredManager();
    }

    @Override
    public VolumeCache getCacheSettings() {
        return getCache();
    }

    @Override
    public boolean isThinProvisioned() {
        return false;
    }

    public boolean isMapped() {
        return !mappings.isEmpty();
    }

    public List<LUNMapping> getMappings() {
        return mappings;
    }

    @Override
    public void setMappings(List<LUNMapping> mappings) {
        this.mappings = mappings;
    }

    public VolumeUse getVolumeUse() {
        return volumeUse;
    }

    public void setVolumeUse(VolumeUse volumeUse) {
        this.volumeUse = volumeUse;
    }

    public List<VolumeMetadataItem> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<VolumeMetadataItem> metadata) {
        this.metadata = metadata;
    }

    public boolean isVolumeCopySource() {
        return volumeCopySource;
    }

    @Override
    public void setVolumeCopySource(boolean volumeCopySource) {
        this.volumeCopySource = volumeCopySource;
    }

    public boolean isVolumeCopyTarget() {
        return volumeCopyTarget;
    }

    @Override
    public void setVolumeCopyTarget(boolean volumeCopyTarget) {
        this.volumeCopyTarget = volumeCopyTarget;
    }

    public boolean isOnlineVolumeCopy() {
        return onlineVolumeCopy;
    }

    @Override
    public void setOnlineVolumeCopy(boolean onlineVolumeCopy) {
        this.onlineVolumeCopy = onlineVolumeCopy;
    }

    public boolean isRemoteMirrorSource() {
        return remoteMirrorSource;
    }

    @Override
    public void setRemoteMirrorSource(boolean remoteMirrorSource) {
        this.remoteMirrorSource = remoteMirrorSource;
    }

    public boolean isRemoteMirrorTarget() {
        return remoteMirrorTarget;
    }

    @Override
    public void setRemoteMirrorTarget(boolean remoteMirrorTarget) {
        this.remoteMirrorTarget = remoteMirrorTarget;
    }

    public boolean isAsyncMirrorSource() {
        return asyncMirrorSource;
    }

    @Override
    public void setAsyncMirrorSource(boolean asyncMirrorSource) {
        this.asyncMirrorSource = asyncMirrorSource;
    }

    public boolean isAsyncMirrorTarget() {
        return asyncMirrorTarget;
    }

    @Override
    public void setAsyncMirrorTarget(boolean asyncMirrorTarget) {
        this.asyncMirrorTarget = asyncMirrorTarget;
    }

    public boolean isPitBaseVolume() {
        return pitBaseVolume;
    }

    @Override
    public void setPitBaseVolume(boolean pitBaseVolume) {
        this.pitBaseVolume = pitBaseVolume;
    }

    public boolean isVolumeFull() {
        return volumeFull;
    }

    public void setVolumeFull(boolean volumeFull) {
        this.volumeFull = volumeFull;
    }

    public boolean isDataAssurance() {
        return dataAssurance;
    }

    public void setDataAssurance(boolean dataAssurance) {
        this.dataAssurance = dataAssurance;
    }

    @Override
    public boolean isDiskPool() {
        return diskPool;
    }

    public void setDiskPool(boolean diskPool) {
        this.diskPool = diskPool;
    }

    @Override
    public boolean isFlashCached() {
        return flashCached;
    }

    public void setFlashCached(boolean flashCached) {
        this.flashCached = flashCached;
    }

    /** Bytes the volume is growing by while an expansion runs. */
    public long getIncreasingBy() {
        return increasingBy;
    }

    public void setIncreasingBy(long increasingBy) {
        this.increasingBy = increasingBy;
    }
}
