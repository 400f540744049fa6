// Stand-in for the vendor library's devmgr.api.symbol.DriveRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveRefList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] driveRef;

    public String[] getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String[] driveRef) {
        this.driveRef = driveRef;
    }
}
