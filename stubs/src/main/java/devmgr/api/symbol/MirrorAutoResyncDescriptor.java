// Stand-in for the vendor library's devmgr.api.symbol.MirrorAutoResyncDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class MirrorAutoResyncDescriptor implements Serializable {
    private String mirrorProxy;
    private boolean allowFlag;

    public String getMirrorProxy() {
        return mirrorProxy;
    }

    public void setMirrorProxy(String mirrorProxy) {
        this.mirrorProxy = mirrorProxy;
    }

    public boolean isAllowFlag() {
        return allowFlag;
    }

    public void setAllowFlag(boolean allowFlag) {
        this.allowFlag = allowFlag;
    }
}
