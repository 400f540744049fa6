// Stand-in for the vendor library's devmgr.api.symbol.ExpansionCandidatesReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExpansionCandidatesReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private VolumeGroupExpansionCandidate[] candidates;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public VolumeGroupExpansionCandidate[] getCandidates() {
        return candidates;
    }

    public void setCandidates(VolumeGroupExpansionCandidate[] candidates) {
        this.candidates = candidates;
    }
}
