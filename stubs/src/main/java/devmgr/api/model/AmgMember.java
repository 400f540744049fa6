// Stand-in for the vendor library's devmgr.api.model.AmgMember: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.AsyncMirrorGroupMember;
import devmgr.api.symbol.RemoteVolume;
import devmgr.api.symbol.VolumeMediaScanParams;

/** A mirrored pair of an asynchronous mirror group, with the names of both of its volumes. */
public class AmgMember extends AsyncMirrorGroupMember implements RemoteMirror {
    private RemoteVolume remoteVolumeInfo;
    private String remoteVolumeName;
    private String localVolumeName;
    private VolumeMediaScanParams mediaScan;
    private long totalSizeInBytes;
    private String remoteTargetWwn;
    private String remoteTargetId;
    private String remoteTargetName;

    public RemoteVolume getRemoteVolumeInfo() {
        return remoteVolumeInfo;
    }

    public void setRemoteVolumeInfo(RemoteVolume remoteVolumeInfo) {
        this.remoteVolumeInfo = remoteVolumeInfo;
    }

    public String getRemoteVolumeName() {
        return remoteVolumeName;
    }

    public void setRemoteVolumeName(String remoteVolumeName) {
        this.remoteVolumeName = remoteVolumeName;
    }

    public String getLocalVolumeName() {
        return localVolumeName;
    }

    public void setLocalVolumeName(String localVolumeName) {
        this.localVolumeName = localVolumeName;
    }

    public VolumeMediaScanParams getMediaScan() {
        return mediaScan;
    }

    public void setMediaScan(VolumeMediaScanParams mediaScan) {
        this.mediaScan = mediaScan;
    }

    /** The capacity of the member's repository. */
    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    @Override
    public String getRemoteTargetWwn() {
        return remoteTargetWwn;
    }

    @Override
    public void setRemoteTargetWwn(String remoteTargetWwn) {
        this.remoteTargetWwn = remoteTargetWwn;
    }

    public String getRemoteTargetId() {
        return remoteTargetId;
    }

    @Override
    public void setRemoteTargetId(String remoteTargetId) {
        this.remoteTargetId = remoteTargetId;
    }

    public String getRemoteTargetName() {
        return remoteTargetName;
    }

    @Override
    public void setRemoteTargetName(String remoteTargetName) {
        this.remoteTargetName = remoteTargetName;
    }
}
