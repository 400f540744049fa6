// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckTestSpecificResults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckTestSpecificResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private HealthCheckTestResult[] testResultsList;

    public HealthCheckTestResult[] getTestResultsList() {
        return testResultsList;
    }

    public void setTestResultsList(HealthCheckTestResult[] testResultsList) {
        this.testResultsList = testResultsList;
    }
}
