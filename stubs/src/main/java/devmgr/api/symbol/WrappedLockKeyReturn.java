// Stand-in for the vendor library's devmgr.api.symbol.WrappedLockKeyReturn: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class WrappedLockKeyReturn implements Serializable {
    private ReturnCode returnCode;
    private WrappedLockKey lockKey;

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public WrappedLockKey getLockKey() {
        return lockKey;
    }

    public void setLockKey(WrappedLockKey lockKey) {
        this.lockKey = lockKey;
    }
}
