// Stand-in for the vendor library's devmgr.api.symbol.VolumeChangeableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeChangeableProperties implements Serializable {
    private boolean[] preReadRedundancyCheckEnabled;
    private int[] reconPriority;

    public boolean[] getPreReadRedundancyCheckEnabled() {
        return preReadRedundancyCheckEnabled;
    }

    public void setPreReadRedundancyCheckEnabled(boolean[] preReadRedundancyCheckEnabled) {
        this.preReadRedundancyCheckEnabled = preReadRedundancyCheckEnabled;
    }

    public int[] getReconPriority() {
        return reconPriority;
    }

    public void setReconPriority(int[] reconPriority) {
        this.reconPriority = reconPriority;
    }
}
