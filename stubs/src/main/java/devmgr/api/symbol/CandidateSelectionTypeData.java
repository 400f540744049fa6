// Stand-in for the vendor library's devmgr.api.symbol.CandidateSelectionTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CandidateSelectionTypeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private CandidateSelectionType candidateSelectionType;
    private DriveRefList driveRefList;

    public CandidateSelectionType getCandidateSelectionType() {
        return candidateSelectionType;
    }

    public void setCandidateSelectionType(CandidateSelectionType candidateSelectionType) {
        this.candidateSelectionType = candidateSelectionType;
    }

    public DriveRefList getDriveRefList() {
        return driveRefList;
    }

    public void setDriveRefList(DriveRefList driveRefList) {
        this.driveRefList = driveRefList;
    }
}
