// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolReservedDriveCountUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolReservedDriveCountUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeGroupRef;
    private int newDriveCount;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public int getNewDriveCount() {
        return newDriveCount;
    }

    public void setNewDriveCount(int newDriveCount) {
        this.newDriveCount = newDriveCount;
    }
}
