// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupConnectivityTestResultsReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupConnectivityTestResultsReturned implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode returnCode;
    private AsyncMirrorGroupConnectivityTestResults testResults;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public AsyncMirrorGroupConnectivityTestResults getTestResults() {
        return testResults;
    }

    public void setTestResults(AsyncMirrorGroupConnectivityTestResults testResults) {
        this.testResults = testResults;
    }
}
