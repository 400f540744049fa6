// Stand-in for the vendor library's devmgr.api.symbol.HostBoard: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class HostBoard implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String hostBoardRef;

    public String getHostBoardRef() {
        return hostBoardRef;
    }

    public void setHostBoardRef(String hostBoardRef) {
        this.hostBoardRef = hostBoardRef;
    }

    public String getId() {
        return hostBoardRef;
    }
}
