// Stand-in for the vendor library's devmgr.api.symbol.ChannelPort: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class ChannelPort implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String portRef;
    private ChannelPortParent portParent;

    public String getPortRef() {
        return portRef;
    }

    public void setPortRef(String portRef) {
        this.portRef = portRef;
    }

    public ChannelPortParent getPortParent() {
        return portParent;
    }

    public void setPortParent(ChannelPortParent portParent) {
        this.portParent = portParent;
    }

    public String getId() {
        return portRef;
    }
}
