// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupExpansionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeGroupExpansionDescriptor implements Serializable {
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
