// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupAddMemberDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupAddMemberDescriptor implements Serializable {
    private String baseVolume;
    private ConcatVolumeCreationDescriptor repositoryCandidate;
    private String cgRef;

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
    }

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }

    public String getCgRef() {
        return cgRef;
    }

    public void setCgRef(String cgRef) {
        this.cgRef = cgRef;
    }
}
