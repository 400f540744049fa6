// Stand-in for the vendor library's devmgr.api.symbol.HighLevelVolBundle: only the members this project calls.
package devmgr.api.symbol;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;

// Getters with a devmgr.api.model array type cast to it: the graph fetch installs the type
// overrides, so those arrays hold the model subclasses.
// JSON reads the fields, so a graph decoded without those overrides (the SYMbol tunnel) is written
// whole instead of failing at the cast.
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class HighLevelVolBundle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ThinVolume[] thinVolume;
    private PIT[] pit;
    private PITGroup[] pitGroup;
    private PITView[] pitView;
    private PITConsistencyGroup[] pitConsistencyGroup;
    private PITConsistencyGroupView[] pitConsistencyGroupView;
    private SnapshotVolume[] snapshotVol;
    private VolumeCopy[] volumeCopy;
    private MirrorProxyVolume[] mirrorVol;
    private RemoteVolume[] remoteVol;
    private MetadataVolume[] metadataVol;
    private ConcatVolume[] concatVolume;
    private ConcatVolumeMember[] concatVolMember;
    private AsyncMirrorGroup[] asyncMirrorGroup;
    private AsyncMirrorGroupMember[] asyncMirrorGroupMember;
    private AsyncMirrorGroupIncompleteMember[] asyncMirrorGroupIncompleteMember;

    public devmgr.api.model.ThinVolumeEx[] getThinVolume() {
        return (devmgr.api.model.ThinVolumeEx[]) thinVolume;
    }

    public void setThinVolume(ThinVolume[] thinVolume) {
        this.thinVolume = thinVolume;
    }

    public devmgr.api.model.Snapshot[] getPit() {
        return (devmgr.api.model.Snapshot[]) pit;
    }

    public void setPit(PIT[] pit) {
        this.pit = pit;
    }

    public devmgr.api.model.SnapshotGroup[] getPitGroup() {
        return (devmgr.api.model.SnapshotGroup[]) pitGroup;
    }

    public void setPitGroup(PITGroup[] pitGroup) {
        this.pitGroup = pitGroup;
    }

    public devmgr.api.model.PitViewEx[] getPitView() {
        return (devmgr.api.model.PitViewEx[]) pitView;
    }

    public void setPitView(PITView[] pitView) {
        this.pitView = pitView;
    }

    public PITConsistencyGroup[] getPitConsistencyGroup() {
        return pitConsistencyGroup;
    }

    public void setPitConsistencyGroup(PITConsistencyGroup[] pitConsistencyGroup) {
        this.pitConsistencyGroup = pitConsistencyGroup;
    }

    public PITConsistencyGroupView[] getPitConsistencyGroupView() {
        return pitConsistencyGroupView;
    }

    public void setPitConsistencyGroupView(PITConsistencyGroupView[] pitConsistencyGroupView) {
        this.pitConsistencyGroupView = pitConsistencyGroupView;
    }

    public devmgr.api.model.LegacySnapshotEx[] getSnapshotVol() {
        return (devmgr.api.model.LegacySnapshotEx[]) snapshotVol;
    }

    public void setSnapshotVol(SnapshotVolume[] snapshotVol) {
        this.snapshotVol = snapshotVol;
    }

    public devmgr.api.model.VolumeCopyPair[] getVolumeCopy() {
        return (devmgr.api.model.VolumeCopyPair[]) volumeCopy;
    }

    public void setVolumeCopy(VolumeCopy[] volumeCopy) {
        this.volumeCopy = volumeCopy;
    }

    public MirrorProxyVolume[] getMirrorVol() {
        return mirrorVol;
    }

    public void setMirrorVol(MirrorProxyVolume[] mirrorVol) {
        this.mirrorVol = mirrorVol;
    }

    public RemoteVolume[] getRemoteVol() {
        return remoteVol;
    }

    public void setRemoteVol(RemoteVolume[] remoteVol) {
        this.remoteVol = remoteVol;
    }

    public MetadataVolume[] getMetadataVol() {
        return metadataVol;
    }

    public void setMetadataVol(MetadataVolume[] metadataVol) {
        this.metadataVol = metadataVol;
    }

    public ConcatVolume[] getConcatVolume() {
        return concatVolume;
    }

    public void setConcatVolume(ConcatVolume[] concatVolume) {
        this.concatVolume = concatVolume;
    }

    public ConcatVolumeMember[] getConcatVolMember() {
        return concatVolMember;
    }

    public void setConcatVolMember(ConcatVolumeMember[] concatVolMember) {
        this.concatVolMember = concatVolMember;
    }

    public AsyncMirrorGroup[] getAsyncMirrorGroup() {
        return asyncMirrorGroup;
    }

    public void setAsyncMirrorGroup(AsyncMirrorGroup[] asyncMirrorGroup) {
        this.asyncMirrorGroup = asyncMirrorGroup;
    }

    public AsyncMirrorGroupMember[] getAsyncMirrorGroupMember() {
        return asyncMirrorGroupMember;
    }

    public void setAsyncMirrorGroupMember(AsyncMirrorGroupMember[] asyncMirrorGroupMember) {
        this.asyncMirrorGroupMember = asyncMirrorGroupMember;
    }

    public AsyncMirrorGroupIncompleteMember[] getAsyncMirrorGroupIncompleteMember() {
        return asyncMirrorGroupIncompleteMember;
    }

    public void setAsyncMirrorGroupIncompleteMember(AsyncMirrorGroupIncompleteMember[] asyncMirrorGroupIncompleteMember) {
        this.asyncMirrorGroupIncompleteMember = asyncMirrorGroupIncompleteMember;
    }
}
