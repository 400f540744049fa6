// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupAddSecondaryMemberDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupAddSecondaryMemberDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String localVolume;
    private String incompleteMemberRef;
    private ConcatVolumeCreationDescriptor repositoryCandidate;

    public String getLocalVolume() {
        return localVolume;
    }

    public void setLocalVolume(String localVolume) {
        this.localVolume = localVolume;
    }

    public String getIncompleteMemberRef() {
        return incompleteMemberRef;
    }

    public void setIncompleteMemberRef(String incompleteMemberRef) {
        this.incompleteMemberRef = incompleteMemberRef;
    }

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }
}
