// Stand-in for the vendor library's devmgr.api.symbol.TrayPositionList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class TrayPositionList implements Serializable {
    private TrayPosition[] trayPosition;

    public TrayPosition[] getTrayPosition() {
        return trayPosition;
    }

    public void setTrayPosition(TrayPosition[] trayPosition) {
        this.trayPosition = trayPosition;
    }
}
