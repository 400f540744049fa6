// Stand-in for the vendor library's devmgr.api.symbol.DiskPoolReductionDriveCountReturn: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DiskPoolReductionDriveCountReturn implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private int count;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
