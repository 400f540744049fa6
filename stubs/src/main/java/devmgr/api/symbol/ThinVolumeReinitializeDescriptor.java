// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeReinitializeDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Pairs a thin volume reference with reinitialize parameters.
 */
public class ThinVolumeReinitializeDescriptor implements Serializable {
    private String thinVol;
    private ThinVolumeReinitializeParams initParams;

    public String getThinVol() {
        return thinVol;
    }

    public void setThinVol(String thinVol) {
        this.thinVol = thinVol;
    }

    public ThinVolumeReinitializeParams getInitParams() {
        return initParams;
    }

    public void setInitParams(ThinVolumeReinitializeParams initParams) {
        this.initParams = initParams;
    }
}
