// Stand-in for the vendor library's devmgr.api.symbol.DriveChannelList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DriveChannelList implements Serializable {
    private static final long serialVersionUID = 1L;
    private DriveChannelSpecifier[] driveChannelList;

    public DriveChannelSpecifier[] getDriveChannelList() {
        return driveChannelList;
    }

    public void setDriveChannelList(DriveChannelSpecifier[] driveChannelList) {
        this.driveChannelList = driveChannelList;
    }
}
