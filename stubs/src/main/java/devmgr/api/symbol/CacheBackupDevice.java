// Stand-in for the vendor library's devmgr.api.symbol.CacheBackupDevice: only the members this project calls.
package devmgr.api.symbol;

import devmgr.api.model.Identifiable;
import java.io.Serializable;

public class CacheBackupDevice implements Serializable, Identifiable {
    private static final long serialVersionUID = 1L;
    private String backupDeviceRef;

    public String getBackupDeviceRef() {
        return backupDeviceRef;
    }

    public void setBackupDeviceRef(String backupDeviceRef) {
        this.backupDeviceRef = backupDeviceRef;
    }

    public String getId() {
        return backupDeviceRef;
    }
}
