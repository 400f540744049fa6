// Stand-in for the vendor library's devmgr.api.symbol.SasPortTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SasPortTypeData implements Serializable {
    private String portIdentifier;
    private SasPortType portType;

    public String getPortIdentifier() {
        return portIdentifier;
    }

    public void setPortIdentifier(String portIdentifier) {
        this.portIdentifier = portIdentifier;
    }

    public SasPortType getPortType() {
        return portType;
    }

    public void setPortType(SasPortType portType) {
        this.portType = portType;
    }
}
