// Stand-in for the vendor library's devmgr.api.symbol.HealthCheckInputDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HealthCheckInputDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private HealthCheckTestSuiteSpecificData inputData;

    public HealthCheckTestSuiteSpecificData getInputData() {
        return inputData;
    }

    public void setInputData(HealthCheckTestSuiteSpecificData inputData) {
        this.inputData = inputData;
    }
}
