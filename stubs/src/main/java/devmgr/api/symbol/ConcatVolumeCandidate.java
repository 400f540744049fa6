// Stand-in for the vendor library's devmgr.api.symbol.ConcatVolumeCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ConcatVolumeCandidate implements Serializable {
    private static final long serialVersionUID = 1L;
    private ConcatVolumeCandidateType candType;
    private ConcatVolumeExistingVolumeCandidate existVolCandidate;
    private ConcatVolumeNewVolumeCandidate newVolCandidate;
    private ConcatVolumeDirectExpansionDescriptor expansionDescriptor;

    public ConcatVolumeCandidateType getCandType() {
        return candType;
    }

    public void setCandType(ConcatVolumeCandidateType candType) {
        this.candType = candType;
    }

    public ConcatVolumeExistingVolumeCandidate getExistVolCandidate() {
        return existVolCandidate;
    }

    public void setExistVolCandidate(ConcatVolumeExistingVolumeCandidate existVolCandidate) {
        this.existVolCandidate = existVolCandidate;
    }

    public ConcatVolumeNewVolumeCandidate getNewVolCandidate() {
        return newVolCandidate;
    }

    public void setNewVolCandidate(ConcatVolumeNewVolumeCandidate newVolCandidate) {
        this.newVolCandidate = newVolCandidate;
    }

    public ConcatVolumeDirectExpansionDescriptor getExpansionDescriptor() {
        return expansionDescriptor;
    }

    public void setExpansionDescriptor(ConcatVolumeDirectExpansionDescriptor expansionDescriptor) {
        this.expansionDescriptor = expansionDescriptor;
    }
}
