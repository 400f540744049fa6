// Stand-in for the vendor library's devmgr.api.symbol.RawDataRetrieveStartDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RawDataRetrieveStartDesc implements Serializable {
    private String controllerRef;
    private RawDataRetrieveStartDetails details;

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public RawDataRetrieveStartDetails getDetails() {
        return details;
    }

    public void setDetails(RawDataRetrieveStartDetails details) {
        this.details = details;
    }
}
