// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupExpansionCandidate: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/** Drives that can be added to a pool together; the REST expansion request takes them back. */
public class VolumeGroupExpansionCandidate implements Serializable {
    private String[] driveRef;

    public String[] getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String[] driveRef) {
        this.driveRef = driveRef;
    }
}
