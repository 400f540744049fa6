// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorRepositoryUtilizationListReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorRepositoryUtilizationListReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private AsyncMirrorRepositoryUtilizationList utilization;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public AsyncMirrorRepositoryUtilizationList getUtilization() {
        return utilization;
    }

    public void setUtilization(AsyncMirrorRepositoryUtilizationList utilization) {
        this.utilization = utilization;
    }
}
