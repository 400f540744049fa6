// Stand-in for the vendor library's devmgr.api.symbol.SAViewPasswordDigest: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SAViewPasswordDigest implements Serializable {
    private String salt;
    private String digest;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
}
