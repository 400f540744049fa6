// Stand-in for the vendor library's devmgr.api.symbol.TrayRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class TrayRefList implements Serializable {
    private String[] trayRef;

    public String[] getTrayRef() {
        return trayRef;
    }

    public void setTrayRef(String[] trayRef) {
        this.trayRef = trayRef;
    }
}
