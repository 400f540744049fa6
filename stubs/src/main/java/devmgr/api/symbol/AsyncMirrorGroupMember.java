// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupMember: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class AsyncMirrorGroupMember implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String memberRef;
    private String mirrorGroup;
    private String localVolume;
    private String remoteVolume;
    private String repositoryVolume;
    private AsyncMirrorGroupMemberState memberState;

    public String getMemberRef() {
        return memberRef;
    }

    public void setMemberRef(String memberRef) {
        this.memberRef = memberRef;
    }

    public String getMirrorGroup() {
        return mirrorGroup;
    }

    public void setMirrorGroup(String mirrorGroup) {
        this.mirrorGroup = mirrorGroup;
    }

    public String getLocalVolume() {
        return localVolume;
    }

    public void setLocalVolume(String localVolume) {
        this.localVolume = localVolume;
    }

    public String getRemoteVolume() {
        return remoteVolume;
    }

    public void setRemoteVolume(String remoteVolume) {
        this.remoteVolume = remoteVolume;
    }

    public String getRepositoryVolume() {
        return repositoryVolume;
    }

    public void setRepositoryVolume(String repositoryVolume) {
        this.repositoryVolume = repositoryVolume;
    }

    public AsyncMirrorGroupMemberState getMemberState() {
        return memberState;
    }

    public void setMemberState(AsyncMirrorGroupMemberState memberState) {
        this.memberState = memberState;
    }

    public String getId() {
        return memberRef;
    }
}
