// Stand-in for the vendor library's devmgr.api.symbol.DPLCoreDumpOnDemandReturn: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DPLCoreDumpOnDemandReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private int dplCoreDumpTag;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public int getDplCoreDumpTag() {
        return dplCoreDumpTag;
    }

    public void setDplCoreDumpTag(int dplCoreDumpTag) {
        this.dplCoreDumpTag = dplCoreDumpTag;
    }
}
