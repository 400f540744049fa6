// Stand-in for the vendor library's devmgr.api.symbol.VolumeCandidateRequestTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeCandidateRequestTypeData implements Serializable {
    private VolumeGroupType type;
    private DiskPoolVolumeCandidateRequestData diskPoolVolumeCandidateRequestData;

    public VolumeGroupType getType() {
        return type;
    }

    public void setType(VolumeGroupType type) {
        this.type = type;
    }

    public DiskPoolVolumeCandidateRequestData getDiskPoolVolumeCandidateRequestData() {
        return diskPoolVolumeCandidateRequestData;
    }

    public void setDiskPoolVolumeCandidateRequestData(DiskPoolVolumeCandidateRequestData diskPoolVolumeCandidateRequestData) {
        this.diskPoolVolumeCandidateRequestData = diskPoolVolumeCandidateRequestData;
    }
}
