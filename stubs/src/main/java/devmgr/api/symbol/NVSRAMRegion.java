// Stand-in for the vendor library's devmgr.api.symbol.NVSRAMRegion: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVSRAMRegion implements Serializable {
    private String regionData;

    public String getRegionData() {
        return regionData;
    }

    public void setRegionData(String regionData) {
        this.regionData = regionData;
    }
}
