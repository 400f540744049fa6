// Stand-in for the vendor library's devmgr.api.symbol.PowerSupply: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PowerSupply implements Serializable {
    private String powerSupplyRef;
    private RTRAttributes rtrAttributes;

    public String getPowerSupplyRef() {
        return powerSupplyRef;
    }

    public void setPowerSupplyRef(String powerSupplyRef) {
        this.powerSupplyRef = powerSupplyRef;
    }

    public RTRAttributes getRtrAttributes() {
        return rtrAttributes;
    }

    public void setRtrAttributes(RTRAttributes rtrAttributes) {
        this.rtrAttributes = rtrAttributes;
    }
}
