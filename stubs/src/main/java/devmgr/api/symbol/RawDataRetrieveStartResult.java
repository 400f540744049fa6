// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveStartResult: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveStartResult implements Serializable {
    private ReturnCode returnCode;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
