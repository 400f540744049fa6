// Stand-in for the vendor library's devmgr.api.symbol.VolumeCopyCandidateList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCopyCandidateList implements Serializable {
    private ReturnCode returnCode;
    private VolumeCopyCandidate[] volumeCopyCandidate;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public VolumeCopyCandidate[] getVolumeCopyCandidate() {
        return volumeCopyCandidate;
    }

    public void setVolumeCopyCandidate(VolumeCopyCandidate[] volumeCopyCandidate) {
        this.volumeCopyCandidate = volumeCopyCandidate;
    }
}
