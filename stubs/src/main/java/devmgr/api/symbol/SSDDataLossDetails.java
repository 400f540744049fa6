// Stand-in for the vendor library's devmgr.api.symbol.SSDDataLossDetails: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SSDDataLossDetails implements Serializable {
    private String volumeGroupRef;
    private String affectedDrive;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public String getAffectedDrive() {
        return affectedDrive;
    }

    public void setAffectedDrive(String affectedDrive) {
        this.affectedDrive = affectedDrive;
    }
}
