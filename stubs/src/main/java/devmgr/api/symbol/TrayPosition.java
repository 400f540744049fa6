// Stand-in for the vendor library's devmgr.api.symbol.TrayPosition: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class TrayPosition implements Serializable {
    private int trayId;

    public int getTrayId() {
        return trayId;
    }

    public void setTrayId(int trayId) {
        this.trayId = trayId;
    }
}
