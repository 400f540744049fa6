// Stand-in for the vendor library's devmgr.api.symbol.InternalMessageDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InternalMessageDesc implements Serializable {
    private static final long serialVersionUID = 1L;
    private InternalMessage internalMessage;
    private boolean previouslySent;

    public InternalMessage getInternalMessage() {
        return internalMessage;
    }

    public void setInternalMessage(InternalMessage internalMessage) {
        this.internalMessage = internalMessage;
    }

    public boolean isPreviouslySent() {
        return previouslySent;
    }

    public void setPreviouslySent(boolean previouslySent) {
        this.previouslySent = previouslySent;
    }
}
