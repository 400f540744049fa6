// Stand-in for the vendor library's devmgr.api.model.VolumeCopyPair: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.VolumeCopy;

/** A volume copy with the volume its source ultimately reads from. */
public class VolumeCopyPair extends VolumeCopy {
    private String baseSourceVolumeId;

    public String getBaseSourceVolumeId() {
        return baseSourceVolumeId;
    }

    public void setBaseSourceVolumeId(String baseSourceVolumeId) {
        this.baseSourceVolumeId = baseSourceVolumeId;
    }
}
