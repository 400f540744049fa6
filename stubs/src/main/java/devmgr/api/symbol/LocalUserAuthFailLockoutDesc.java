// Stand-in for the vendor library's devmgr.api.symbol.LocalUserAuthFailLockoutDesc: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class LocalUserAuthFailLockoutDesc implements Serializable {
    private IpVxAddress ipAddress;
    private boolean isLockedOut;

    public IpVxAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpVxAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isIsLockedOut() {
        return isLockedOut;
    }

    public void setIsLockedOut(boolean isLockedOut) {
        this.isLockedOut = isLockedOut;
    }
}
