// Stand-in for the vendor library's devmgr.api.model.AmgIncompleteMember: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.AsyncMirrorGroupIncompleteMember;

/** A mirror group member whose remote side is missing. */
public class AmgIncompleteMember extends AsyncMirrorGroupIncompleteMember implements Identifiable, RemoteMirror {
    private String remoteTargetWwn;
    private String remoteTargetId;
    private String remoteTargetName;

    @Override
    public String getId() {
        return getMemberRef();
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
