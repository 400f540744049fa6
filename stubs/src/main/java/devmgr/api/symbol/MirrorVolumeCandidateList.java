// Stand-in for the vendor library's devmgr.api.symbol.MirrorVolumeCandidateList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorVolumeCandidateList implements Serializable {
    private ReturnCode returnCode;
    private MirrorVolumeCandidate[] mirrorVolumeCandidate;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public MirrorVolumeCandidate[] getMirrorVolumeCandidate() {
        return mirrorVolumeCandidate;
    }

    public void setMirrorVolumeCandidate(MirrorVolumeCandidate[] mirrorVolumeCandidate) {
        this.mirrorVolumeCandidate = mirrorVolumeCandidate;
    }
}
