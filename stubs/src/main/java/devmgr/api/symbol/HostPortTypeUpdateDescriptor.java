// Stand-in for the vendor library's devmgr.api.symbol.HostPortTypeUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class HostPortTypeUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String hostPortRef;
    private int hostPortTypeIndex;

    public String getHostPortRef() {
        return hostPortRef;
    }

    public void setHostPortRef(String hostPortRef) {
        this.hostPortRef = hostPortRef;
    }

    public int getHostPortTypeIndex() {
        return hostPortTypeIndex;
    }

    public void setHostPortTypeIndex(int hostPortTypeIndex) {
        this.hostPortTypeIndex = hostPortTypeIndex;
    }
}
