// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolThresholdUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolThresholdUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String volumeGroupRef;
    private DiskPoolThresholdType thresholdType;
    private int newThresholdValue;

    public String getVolumeGroupRef() {
        return volumeGroupRef;
    }

    public void setVolumeGroupRef(String volumeGroupRef) {
        this.volumeGroupRef = volumeGroupRef;
    }

    public DiskPoolThresholdType getThresholdType() {
        return thresholdType;
    }

    public void setThresholdType(DiskPoolThresholdType thresholdType) {
        this.thresholdType = thresholdType;
    }

    public int getNewThresholdValue() {
        return newThresholdValue;
    }

    public void setNewThresholdValue(int newThresholdValue) {
        this.newThresholdValue = newThresholdValue;
    }
}
