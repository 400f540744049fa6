// Stand-in for the vendor library's devmgr.api.symbol.PITViewRepositoryCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRepositoryCreationDescriptor implements Serializable {
    private ConcatVolumeCreationDescriptor repositoryCandidate;
    private PITViewAccessMode accessMode;

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }

    public PITViewAccessMode getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(PITViewAccessMode accessMode) {
        this.accessMode = accessMode;
    }
}
