// Stand-in for the vendor library's devmgr.api.model.DriveEx: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.Drive;

/** A drive with the firmware version and lock key the object graph fetch looks up. */
public class DriveEx extends Drive {
    private String firmwareVersion;
    private String lockKeyIDValue;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getLockKeyIDValue() {
        return lockKeyIDValue;
    }

    public void setLockKeyIDValue(String lockKeyIDValue) {
        this.lockKeyIDValue = lockKeyIDValue;
    }
}
