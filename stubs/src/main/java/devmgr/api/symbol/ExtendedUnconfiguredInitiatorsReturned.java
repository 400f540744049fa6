// Stand-in for the vendor library's devmgr.api.symbol.ExtendedUnconfiguredInitiatorsReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ExtendedUnconfiguredInitiatorsReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private InitiatorNodeName[] unconfiguredInitiators;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public InitiatorNodeName[] getUnconfiguredInitiators() {
        return unconfiguredInitiators;
    }

    public void setUnconfiguredInitiators(InitiatorNodeName[] unconfiguredInitiators) {
        this.unconfiguredInitiators = unconfiguredInitiators;
    }
}
