// Stand-in for the vendor library's devmgr.api.model.LegacySnapshotEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.LUNMapping;
import devmgr.api.symbol.ProtectionType;
import devmgr.api.symbol.SnapshotVolume;

import java.util.Collections;
import java.util.List;

/** A legacy snapshot volume with what the object graph fetch takes over from its base and repository. */
public class LegacySnapshotEx extends SnapshotVolume implements CopyableObject {
    private long totalSizeInBytes;
    private long repositoryCapacity;
    private long baseVolumeSizeInBytes;
    private ProtectionType protectionType;
    private String preferredControllerId;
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
    public String getName() {
        return getLabel();
    }

    @Override
    public String getWwn() {
        return getWorldWideName();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.legacySnapshot;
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

    @Override
    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    /** The base volume's protection type. */
    @Override
    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public long getRepositoryCapacity() {
        return repositoryCapacity;
    }

    public void setRepositoryCapacity(long repositoryCapacity) {
        this.repositoryCapacity = repositoryCapacity;
    }

    public long getBaseVolumeSizeInBytes() {
        return baseVolumeSizeInBytes;
    }

    public void setBaseVolumeSizeInBytes(long baseVolumeSizeInBytes) {
        this.baseVolumeSizeInBytes = baseVolumeSizeInBytes;
    }

    public String getPreferredControllerId() {
        return preferredControllerId;
    }

    public void setPreferredControllerId(String preferredControllerId) {
        this.preferredControllerId = preferredControllerId;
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
}
