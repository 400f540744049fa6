// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupMemberRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupMemberRefList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] mirrorRef;

    public String[] getMirrorRef() {
        return mirrorRef;
    }

    public void setMirrorRef(String[] mirrorRef) {
        this.mirrorRef = mirrorRef;
    }
}
