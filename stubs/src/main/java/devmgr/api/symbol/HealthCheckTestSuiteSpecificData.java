// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckTestSuiteSpecificData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckTestSuiteSpecificData implements Serializable {
    private static final long serialVersionUID = 1L;
    private HealthCheckTestSuite testSuite;

    public HealthCheckTestSuite getTestSuite() {
        return testSuite;
    }

    public void setTestSuite(HealthCheckTestSuite testSuite) {
        this.testSuite = testSuite;
    }
}
