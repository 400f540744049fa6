// Stand-in for the vendor library's devmgr.api.symbol.CumulativeStatisticsBundleReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CumulativeStatisticsBundleReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private CumulativeStatisticsBundle statBundle;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public CumulativeStatisticsBundle getStatBundle() {
        return statBundle;
    }

    public void setStatBundle(CumulativeStatisticsBundle statBundle) {
        this.statBundle = statBundle;
    }
}
