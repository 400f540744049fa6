// Stand-in for the vendor library's devmgr.api.symbol.RemoteCommunicationCheckSampleList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteCommunicationCheckSampleList implements Serializable {
    private ReturnCode returnCode;
    private RemoteCommunicationCheckSample[] remoteCommunicationCheckSamples;
    private RemoteCommunicationCheckStatus testStatus;
    private int timeout;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public RemoteCommunicationCheckSample[] getRemoteCommunicationCheckSamples() {
        return remoteCommunicationCheckSamples;
    }

    public void setRemoteCommunicationCheckSamples(RemoteCommunicationCheckSample[] remoteCommunicationCheckSamples) {
        this.remoteCommunicationCheckSamples = remoteCommunicationCheckSamples;
    }

    public RemoteCommunicationCheckStatus getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(RemoteCommunicationCheckStatus testStatus) {
        this.testStatus = testStatus;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
