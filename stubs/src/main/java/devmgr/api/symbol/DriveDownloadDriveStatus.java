// Stand-in for the vendor library's devmgr.api.symbol.DriveDownloadDriveStatus: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveDownloadDriveStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private String driveRef;
    private DriveDownloadStatus status;
    private int percentComplete;

    public String getDriveRef() {
        return driveRef;
    }

    public void setDriveRef(String driveRef) {
        this.driveRef = driveRef;
    }

    public DriveDownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DriveDownloadStatus status) {
        this.status = status;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }
}
