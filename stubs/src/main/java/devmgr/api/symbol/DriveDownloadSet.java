// Stand-in for the vendor library's devmgr.api.symbol.DriveDownloadSet: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveDownloadSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] driveList;
    private int fileSize;

    public String[] getDriveList() {
        return driveList;
    }

    public void setDriveList(String[] driveList) {
        this.driveList = driveList;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
