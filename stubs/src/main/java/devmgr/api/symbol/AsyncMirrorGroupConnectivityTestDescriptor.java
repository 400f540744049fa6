// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupConnectivityTestDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupConnectivityTestDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private AsyncMirrorGroupConnectivityTestType requestedTestType;
    private int testIterations;
    private int timeout;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public AsyncMirrorGroupConnectivityTestType getRequestedTestType() {
        return requestedTestType;
    }

    public void setRequestedTestType(AsyncMirrorGroupConnectivityTestType requestedTestType) {
        this.requestedTestType = requestedTestType;
    }

    public int getTestIterations() {
        return testIterations;
    }

    public void setTestIterations(int testIterations) {
        this.testIterations = testIterations;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
