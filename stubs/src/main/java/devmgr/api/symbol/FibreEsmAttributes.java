// Stand-in for the vendor library's devmgr.api.symbol.FibreEsmAttributes: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class FibreEsmAttributes implements Serializable {
    private static final long serialVersionUID = 1L;
    private FibreEsmAddress fibreEsmAddress;

    public FibreEsmAddress getFibreEsmAddress() {
        return fibreEsmAddress;
    }

    public void setFibreEsmAddress(FibreEsmAddress fibreEsmAddress) {
        this.fibreEsmAddress = fibreEsmAddress;
    }
}
