// Stand-in for the vendor library's devmgr.api.symbol.LockKeyID: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class LockKeyID implements Serializable {
    private String lockKeyIDRef;
    private String lockKeyID;

    public String getLockKeyIDRef() {
        return lockKeyIDRef;
    }

    public void setLockKeyIDRef(String lockKeyIDRef) {
        this.lockKeyIDRef = lockKeyIDRef;
    }

    public String getLockKeyID() {
        return lockKeyID;
    }

    public void setLockKeyID(String lockKeyID) {
        this.lockKeyID = lockKeyID;
    }
}
