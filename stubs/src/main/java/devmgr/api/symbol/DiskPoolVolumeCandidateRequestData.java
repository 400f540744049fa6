// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolVolumeCandidateRequestData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolVolumeCandidateRequestData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int reconstructionReservedDriveCount;

    public int getReconstructionReservedDriveCount() {
        return reconstructionReservedDriveCount;
    }

    public void setReconstructionReservedDriveCount(int reconstructionReservedDriveCount) {
        this.reconstructionReservedDriveCount = reconstructionReservedDriveCount;
    }
}
