// Stand-in for the vendor library's devmgr.api.symbol.Tray: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * getId returns trayRef, not the numeric trayId.
 */
public class Tray implements Serializable {
    private String trayRef;
    private int trayId;
    private String serialNumber;

    public String getTrayRef() {
        return trayRef;
    }

    public void setTrayRef(String trayRef) {
        this.trayRef = trayRef;
    }

    public int getTrayId() {
        return trayId;
    }

    public void setTrayId(int trayId) {
        this.trayId = trayId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getId() {
        return trayRef;
    }
}
