// Stand-in for the vendor library's devmgr.api.model.Amg: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.AsyncMirrorGroup;
import devmgr.api.symbol.IOInterfaceType;
import devmgr.api.symbol.RemoteTarget;

/** An asynchronous mirror group with its remote target and the remote array it pairs with. */
public class Amg extends AsyncMirrorGroup implements Identifiable, RemoteMirror {
    private IOInterfaceType connectionType;
    private RemoteTarget remoteTarget;
    private String remoteTargetWwn;
    private String remoteTargetId;
    private String remoteTargetName;

    @Override
    public String getId() {
        return getGroupRef();
    }

    public IOInterfaceType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(IOInterfaceType connectionType) {
        this.connectionType = connectionType;
    }

    public RemoteTarget getRemoteTarget() {
        return remoteTarget;
    }

    public void setRemoteTarget(RemoteTarget remoteTarget) {
        this.remoteTarget = remoteTarget;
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
