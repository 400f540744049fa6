// Stand-in for the vendor library's devmgr.api.symbol.InternalMessageResults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class InternalMessageResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
