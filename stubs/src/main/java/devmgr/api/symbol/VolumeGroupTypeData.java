// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeGroupTypeData implements Serializable {
    private VolumeGroupType type;
    private VolumeGroupDiskPoolData diskPoolData;

    public VolumeGroupType getType() {
        return type;
    }

    public void setType(VolumeGroupType type) {
        this.type = type;
    }

    public VolumeGroupDiskPoolData getDiskPoolData() {
        return diskPoolData;
    }

    public void setDiskPoolData(VolumeGroupDiskPoolData diskPoolData) {
        this.diskPoolData = diskPoolData;
    }
}
