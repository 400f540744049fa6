// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckTestSuiteReturnData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckTestSuiteReturnData implements Serializable {
    private static final long serialVersionUID = 1L;
    private HealthCheckRecoveryAction recoveryAction;
    private HealthCheckTestSpecificResults testSpecificResults;

    public HealthCheckRecoveryAction getRecoveryAction() {
        return recoveryAction;
    }

    public void setRecoveryAction(HealthCheckRecoveryAction recoveryAction) {
        this.recoveryAction = recoveryAction;
    }

    public HealthCheckTestSpecificResults getTestSpecificResults() {
        return testSpecificResults;
    }

    public void setTestSpecificResults(HealthCheckTestSpecificResults testSpecificResults) {
        this.testSpecificResults = testSpecificResults;
    }
}
