// Stand-in for the vendor library's devmgr.api.symbol.WrappedLockKey: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class WrappedLockKey implements Serializable {
    private String lockKeyID;
    private String wrappedLockKey;

    public String getLockKeyID() {
        return lockKeyID;
    }

    public void setLockKeyID(String lockKeyID) {
        this.lockKeyID = lockKeyID;
    }

    public String getWrappedLockKey() {
        return wrappedLockKey;
    }

    public void setWrappedLockKey(String wrappedLockKey) {
        this.wrappedLockKey = wrappedLockKey;
    }
}
