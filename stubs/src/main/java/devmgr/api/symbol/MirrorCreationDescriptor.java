// Stand-in for the vendor library's devmgr.api.symbol.MirrorCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorCreationDescriptor implements Serializable {
    private RemoteMirrorAuthenticator remotePassword;
    private String baseVolume;
    private boolean autoResyncFlag;
    private MirrorProxyWriteMode writeMode;
    private MirrorSyncPriority syncPriority;
    private String remoteVolWWN;
    private String consistencyGroupRef;
    private String remoteNodeWWN;
    private ScsiNodeName remoteNodeName;

    public RemoteMirrorAuthenticator getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(RemoteMirrorAuthenticator remotePassword) {
        this.remotePassword = remotePassword;
    }

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
    }

    public boolean isAutoResyncFlag() {
        return autoResyncFlag;
    }

    public void setAutoResyncFlag(boolean autoResyncFlag) {
        this.autoResyncFlag = autoResyncFlag;
    }

    public MirrorProxyWriteMode getWriteMode() {
        return writeMode;
    }

    public void setWriteMode(MirrorProxyWriteMode writeMode) {
        this.writeMode = writeMode;
    }

    public MirrorSyncPriority getSyncPriority() {
        return syncPriority;
    }

    public void setSyncPriority(MirrorSyncPriority syncPriority) {
        this.syncPriority = syncPriority;
    }

    public String getRemoteVolWWN() {
        return remoteVolWWN;
    }

    public void setRemoteVolWWN(String remoteVolWWN) {
        this.remoteVolWWN = remoteVolWWN;
    }

    public String getConsistencyGroupRef() {
        return consistencyGroupRef;
    }

    public void setConsistencyGroupRef(String consistencyGroupRef) {
        this.consistencyGroupRef = consistencyGroupRef;
    }

    public String getRemoteNodeWWN() {
        return remoteNodeWWN;
    }

    public void setRemoteNodeWWN(String remoteNodeWWN) {
        this.remoteNodeWWN = remoteNodeWWN;
    }

    public ScsiNodeName getRemoteNodeName() {
        return remoteNodeName;
    }

    public void setRemoteNodeName(ScsiNodeName remoteNodeName) {
        this.remoteNodeName = remoteNodeName;
    }
}
