// Stand-in for the vendor library's devmgr.api.symbol.CompatibleFirmware: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class CompatibleFirmware implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fwVersion;
    private boolean compatible;

    public String getFwVersion() {
        return fwVersion;
    }

    public CompatibleFirmware setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
        return this;
    }

    public boolean isCompatible() {
        return compatible;
    }

    public CompatibleFirmware setCompatible(boolean compatible) {
        this.compatible = compatible;
        return this;
    }
}
