// Stand-in for the vendor library's devmgr.api.symbol.HostSpecificValues: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostSpecificValues implements Serializable {
    private static final long serialVersionUID = 1L;
    private int maxRestrictedLUNs;
    private boolean restrictedLun0;

    public int getMaxRestrictedLUNs() {
        return maxRestrictedLUNs;
    }

    public void setMaxRestrictedLUNs(int maxRestrictedLUNs) {
        this.maxRestrictedLUNs = maxRestrictedLUNs;
    }

    public boolean isRestrictedLun0() {
        return restrictedLun0;
    }

    public void setRestrictedLun0(boolean restrictedLun0) {
        this.restrictedLun0 = restrictedLun0;
    }
}
