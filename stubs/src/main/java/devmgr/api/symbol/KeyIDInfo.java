// Stand-in for the vendor library's devmgr.api.symbol.KeyIDInfo: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class KeyIDInfo implements Serializable {
    private String lockKeyID;
    private String passPhrase;

    public String getLockKeyID() {
        return lockKeyID;
    }

    public void setLockKeyID(String lockKeyID) {
        this.lockKeyID = lockKeyID;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }
}
