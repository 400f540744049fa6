// Stand-in for the vendor library's devmgr.api.symbol.LockKeyBlob: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class LockKeyBlob implements Serializable {
    private WrappedLockKey lockKey;
    private String passPhrase;

    public WrappedLockKey getLockKey() {
        return lockKey;
    }

    public void setLockKey(WrappedLockKey lockKey) {
        this.lockKey = lockKey;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }
}
