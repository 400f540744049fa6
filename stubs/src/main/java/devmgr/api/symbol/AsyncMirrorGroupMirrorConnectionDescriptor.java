// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupMirrorConnectionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupMirrorConnectionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private AsyncMirrorGroupConnectionCandidateType candidateType;
    private RemoteTargetCreationDescriptor newRemoteTarget;

    public AsyncMirrorGroupConnectionCandidateType getCandidateType() {
        return candidateType;
    }

    public void setCandidateType(AsyncMirrorGroupConnectionCandidateType candidateType) {
        this.candidateType = candidateType;
    }

    public RemoteTargetCreationDescriptor getNewRemoteTarget() {
        return newRemoteTarget;
    }

    public void setNewRemoteTarget(RemoteTargetCreationDescriptor newRemoteTarget) {
        this.newRemoteTarget = newRemoteTarget;
    }
}
