// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckTestResult: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckTestResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String testName;
    private boolean testPassed;
    private String testResultsData;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public boolean isTestPassed() {
        return testPassed;
    }

    public void setTestPassed(boolean testPassed) {
        this.testPassed = testPassed;
    }

    public String getTestResultsData() {
        return testResultsData;
    }

    public void setTestResultsData(String testResultsData) {
        this.testResultsData = testResultsData;
    }
}
