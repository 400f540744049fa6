// Stand-in for the vendor library's devmgr.api.symbol.FibreEsmAddress: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FibreEsmAddress implements Serializable {
    private static final long serialVersionUID = 1L;
    private String portRef;

    public String getPortRef() {
        return portRef;
    }

    public void setPortRef(String portRef) {
        this.portRef = portRef;
    }
}
