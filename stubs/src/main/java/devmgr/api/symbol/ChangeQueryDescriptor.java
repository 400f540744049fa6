// Stand-in for the vendor library's devmgr.api.symbol.ChangeQueryDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ChangeQueryDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private ChangeState lastKnown;
    private int maxWait;

    public ChangeState getLastKnown() {
        return lastKnown;
    }

    public void setLastKnown(ChangeState lastKnown) {
        this.lastKnown = lastKnown;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }
}
