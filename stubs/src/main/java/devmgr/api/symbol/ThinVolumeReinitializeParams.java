// Stand-in for the vendor library's devmgr.api.symbol.ThinVolumeReinitializeParams: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Wraps one reinitialize action, null until set.
 */
public class ThinVolumeReinitializeParams implements Serializable {
    private ThinVolumeReinitializeAction initAction;

    public ThinVolumeReinitializeAction getInitAction() {
        return initAction;
    }

    public void setInitAction(ThinVolumeReinitializeAction initAction) {
        this.initAction = initAction;
    }
}
