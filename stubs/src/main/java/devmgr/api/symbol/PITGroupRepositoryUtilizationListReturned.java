// Stand-in for the vendor library's devmgr.api.symbol.PITGroupRepositoryUtilizationListReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupRepositoryUtilizationListReturned implements Serializable {
    private ReturnCode returnCode;
    private PITGroupRepositoryUtilizationList utilization;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public PITGroupRepositoryUtilizationList getUtilization() {
        return utilization;
    }

    public void setUtilization(PITGroupRepositoryUtilizationList utilization) {
        this.utilization = utilization;
    }
}
