// Stand-in for the vendor library's devmgr.api.symbol.NVSRAMRegionList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class NVSRAMRegionList implements Serializable {
    private NVSRAMRegion[] nvsram;

    public NVSRAMRegion[] getNvsram() {
        return nvsram;
    }

    public void setNvsram(NVSRAMRegion[] nvsram) {
        this.nvsram = nvsram;
    }
}
