// Stand-in for the vendor library's devmgr.api.symbol.Fan: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class Fan implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String fanRef;
    private RTRAttributes rtrAttributes;

    public String getFanRef() {
        return fanRef;
    }

    public void setFanRef(String fanRef) {
        this.fanRef = fanRef;
    }

    public RTRAttributes getRtrAttributes() {
        return rtrAttributes;
    }

    public void setRtrAttributes(RTRAttributes rtrAttributes) {
        this.rtrAttributes = rtrAttributes;
    }

    public String getId() {
        return fanRef;
    }
}
