// Stand-in for the vendor library's devmgr.api.model.PitViewEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.PITView;
import devmgr.api.symbol.ProtectionType;

import java.util.Collections;
import java.util.List;

/** A snapshot (PiT) view with what the object graph fetch takes over from its base volume and PiT. */
public class PitViewEx extends PITView implements CopyableObject {
    private long totalSizeInBytes;
    private long baseVolumeCapacity;
    private long repositoryCapacity;
    private ProtectionType protectionType;
    private String consistencyGroupId;
    private boolean volumeFull;
    private List<LUNMapping> mappings = Collections.emptyList();
    private boolean volumeCopySource;
    private boolean volumeCopyTarget;
    private boolean onlineVolumeCopy;
    private boolean remoteMirrorSource;
    private boolean remoteMirrorTarget;
    private boolean asyncMirrorSource;
    private boolean asyncMirrorTarget;
    private boolean pitBaseVolume;

    @Override
    public String getWwn() {
        return getWorldWideName();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.pitView;
    }

    @Override
    public String getCurrentControllerId() {
        return getCurrentManager();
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

    /** The capacity of the PiT the view shows. */
    @Override
    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    @Override
    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public long getBaseVolumeCapacity() {
        return baseVolumeCapacity;
    }

    public void setBaseVolumeCapacity(long baseVolumeCapacity) {
        this.baseVolumeCapacity = baseVolumeCapacity;
    }

    public long getRepositoryCapacity() {
        return repositoryCapacity;
    }

    public void setRepositoryCapacity(long repositoryCapacity) {
        this.repositoryCapacity = repositoryCapacity;
    }

    public String getConsistencyGroupId() {
        return consistencyGroupId;
    }

    public void setConsistencyGroupId(String consistencyGroupId) {
        this.consistencyGroupId = consistencyGroupId;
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
}
