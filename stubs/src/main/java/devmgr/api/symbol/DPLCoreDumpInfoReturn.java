// Stand-in for the vendor library's devmgr.api.symbol.DPLCoreDumpInfoReturn: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DPLCoreDumpInfoReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private DPLCoreDumpData dplCoreDumpData;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public DPLCoreDumpData getDplCoreDumpData() {
        return dplCoreDumpData;
    }

    public void setDplCoreDumpData(DPLCoreDumpData dplCoreDumpData) {
        this.dplCoreDumpData = dplCoreDumpData;
    }
}
