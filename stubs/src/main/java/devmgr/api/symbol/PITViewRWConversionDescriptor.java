// Stand-in for the vendor library's devmgr.api.symbol.PITViewRWConversionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewRWConversionDescriptor implements Serializable {
    private ConcatVolumeCreationDescriptor repositoryCandidate;
    private String viewRef;
    private int fullWarnThreshold;

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }
}
