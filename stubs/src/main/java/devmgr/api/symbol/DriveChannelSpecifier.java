// Stand-in for the vendor library's devmgr.api.symbol.DriveChannelSpecifier: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveChannelSpecifier implements Serializable {
    private static final long serialVersionUID = 1L;
    private String controller;

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }
}
