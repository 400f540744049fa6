// Stand-in for the vendor library's devmgr.api.symbol.HostPort: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPort implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hostPortRef;
    private String hostPortName;
    private String hostRef;
    private SCSIInitiatorPortId portId;

    public String getHostPortRef() {
        return hostPortRef;
    }

    public void setHostPortRef(String hostPortRef) {
        this.hostPortRef = hostPortRef;
    }

    public String getHostPortName() {
        return hostPortName;
    }

    public void setHostPortName(String hostPortName) {
        this.hostPortName = hostPortName;
    }

    public String getHostRef() {
        return hostRef;
    }

    public void setHostRef(String hostRef) {
        this.hostRef = hostRef;
    }

    public SCSIInitiatorPortId getPortId() {
        return portId;
    }

    public void setPortId(SCSIInitiatorPortId portId) {
        this.portId = portId;
    }
}
