// Stand-in for the vendor library's devmgr.api.symbol.AccessibleController: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AccessibleController implements Serializable {
    private static final long serialVersionUID = 1L;
    private SAIdentifier saId;
    private String thisController;

    public SAIdentifier getSaId() {
        return saId;
    }

    public void setSaId(SAIdentifier saId) {
        this.saId = saId;
    }

    public String getThisController() {
        return thisController;
    }

    public void setThisController(String thisController) {
        this.thisController = thisController;
    }
}
