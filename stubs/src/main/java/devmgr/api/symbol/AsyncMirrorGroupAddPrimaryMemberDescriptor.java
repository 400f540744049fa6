// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupAddPrimaryMemberDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupAddPrimaryMemberDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private String localVolume;
    private RemoteArrayAuthenticator remotePassword;
    private ConcatVolumeCreationDescriptor repositoryCandidate;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public String getLocalVolume() {
        return localVolume;
    }

    public void setLocalVolume(String localVolume) {
        this.localVolume = localVolume;
    }

    public RemoteArrayAuthenticator getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(RemoteArrayAuthenticator remotePassword) {
        this.remotePassword = remotePassword;
    }

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }
}
