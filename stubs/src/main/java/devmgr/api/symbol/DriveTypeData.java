// Stand-in for the vendor library's devmgr.api.symbol.DriveTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveTypeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private DriveType driveType;

    public DriveType getDriveType() {
        return driveType;
    }

    public void setDriveType(DriveType driveType) {
        this.driveType = driveType;
    }
}
