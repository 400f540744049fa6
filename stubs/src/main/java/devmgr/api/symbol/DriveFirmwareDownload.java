// Stand-in for the vendor library's devmgr.api.symbol.DriveFirmwareDownload: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveFirmwareDownload implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean online;
    private DriveDownloadSet[] downloadSet;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public DriveDownloadSet[] getDownloadSet() {
        return downloadSet;
    }

    public void setDownloadSet(DriveDownloadSet[] downloadSet) {
        this.downloadSet = downloadSet;
    }
}
