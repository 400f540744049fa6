// Stand-in for the vendor library's devmgr.api.model.ThinVolumeEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.ThinVolume;
import devmgr.api.symbol.VolumeMediaScanParams;

import java.util.Collections;
import java.util.List;

/** A thin volume with what the object graph fetch takes over from its repository and mappings. */
public class ThinVolumeEx extends ThinVolume implements UserVolume {
    private String volumeGroupRef;
    private String storageVolumeRef;
    private int blkSize;
    private VolumeMediaScanParams mediaScan;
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
    private boolean flashCached;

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
        return ObjectType.thinVolume;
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
    public boolean isThinProvisioned() {
        return true;
    }

    /** Thin volumes are only ever created in disk pools. */
    @Override
    public boolean isDiskPool() {
        return true;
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

    /** Keeps this mapping as the only one. */
    public void setMapping(LUNMapping mapping) {
        this.mappings = Collections.singletonList(mapping);
    }

    /** The pool of the repository volume. */
    @Override
    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    /** The repository volume that stores the data. */
    public String getStorageVolumeRef() {
        return storageVolumeRef;
    }

    public void setStorageVolumeRef(String storageVolumeRef) {
        this.storageVolumeRef = storageVolumeRef;
    }

    @Override
    public int getBlkSize() {
        return blkSize;
    }

    public void setBlkSize(int blkSize) {
        this.blkSize = blkSize;
    }

    public VolumeMediaScanParams getMediaScan() {
        return mediaScan;
    }

    public void setMediaScan(VolumeMediaScanParams mediaScan) {
        this.mediaScan = mediaScan;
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
    public boolean isFlashCached() {
        return flashCached;
    }

    public void setFlashCached(boolean flashCached) {
        this.flashCached = flashCached;
    }
}
