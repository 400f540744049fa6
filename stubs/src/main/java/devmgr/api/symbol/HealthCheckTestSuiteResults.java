// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckTestSuiteResults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckTestSuiteResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private HealthCheckTestSuiteReturnData testReturnData;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public HealthCheckTestSuiteReturnData getTestReturnData() {
        return testReturnData;
    }

    public void setTestReturnData(HealthCheckTestSuiteReturnData testReturnData) {
        this.testReturnData = testReturnData;
    }
}
