// Stand-in for the vendor library's devmgr.api.symbol.ControllerDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ControllerDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String controllerRef;
    private SAIdentifier saId;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public SAIdentifier getSaId() {
        return saId;
    }

    public void setSaId(SAIdentifier saId) {
        this.saId = saId;
    }
}
