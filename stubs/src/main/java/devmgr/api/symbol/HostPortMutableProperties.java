// Stand-in for the vendor library's devmgr.api.symbol.HostPortMutableProperties: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPortMutableProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] hostRef;
    private String[] label;
    private SCSIInitiatorPortId[] portId;

    public String[] getHostRef() {
        return hostRef;
    }

    public void setHostRef(String[] hostRef) {
        this.hostRef = hostRef;
    }

    public String[] getLabel() {
        return label;
    }

    public void setLabel(String[] label) {
        this.label = label;
    }

    public SCSIInitiatorPortId[] getPortId() {
        return portId;
    }

    public void setPortId(SCSIInitiatorPortId[] portId) {
        this.portId = portId;
    }
}
