// Stand-in for the vendor library's devmgr.api.symbol.VolumeMediaScanParams: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeMediaScanParams implements Serializable {
    private boolean enable;
    private boolean parityValidationEnable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isParityValidationEnable() {
        return parityValidationEnable;
    }

    public void setParityValidationEnable(boolean parityValidationEnable) {
        this.parityValidationEnable = parityValidationEnable;
    }
}
