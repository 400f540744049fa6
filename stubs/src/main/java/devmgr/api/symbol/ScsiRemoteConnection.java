// Stand-in for the vendor library's devmgr.api.symbol.ScsiRemoteConnection: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ScsiRemoteConnection implements Serializable {
    private String controller;
    private String localPort;
    private ScsiRemoteTargetConnections remoteTargetConnections;

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getLocalPort() {
        return localPort;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public ScsiRemoteTargetConnections getRemoteTargetConnections() {
        return remoteTargetConnections;
    }

    public void setRemoteTargetConnections(ScsiRemoteTargetConnections remoteTargetConnections) {
        this.remoteTargetConnections = remoteTargetConnections;
    }
}
