// Stand-in for the vendor library's devmgr.api.symbol.DriveFirmwareStatus: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveFirmwareStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnCode overallStatus;
    private DriveDownloadDriveStatus[] driveStatus;

    public ReturnCode getOverallStatus() {
        return overallStatus;
    }

    public void setOverallStatus(ReturnCode overallStatus) {
        this.overallStatus = overallStatus;
    }

    public DriveDownloadDriveStatus[] getDriveStatus() {
        return driveStatus;
    }

    public void setDriveStatus(DriveDownloadDriveStatus[] driveStatus) {
        this.driveStatus = driveStatus;
    }
}
