// Stand-in for the vendor library's devmgr.api.symbol.RemoteArrayAuthenticator: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class RemoteArrayAuthenticator implements Serializable {
    private long cfgGen;
    private String digest;

    public long getCfgGen() {
        return cfgGen;
    }

    public void setCfgGen(long cfgGen) {
        this.cfgGen = cfgGen;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
}
