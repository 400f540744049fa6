// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolReductionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolReductionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeGroupRef;
    private String[] driveRef;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public String[] getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String[] driveRef) {
        this.driveRef = driveRef;
    }
}
