// Stand-in for the vendor library's devmgr.api.symbol.ScsiRemoteConnectionsReturned: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiRemoteConnectionsReturned implements Serializable {
    private ReturnCode returnCode;
    private ScsiRemoteConnection[] remoteConnections;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ScsiRemoteConnection[] getRemoteConnections() {
        return remoteConnections;
    }

    public void setRemoteConnections(ScsiRemoteConnection[] remoteConnections) {
        this.remoteConnections = remoteConnections;
    }
}
