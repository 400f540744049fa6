// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRefList: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupRefList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] groupRef;

    public String[] getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String[] groupRef) {
        this.groupRef = groupRef;
    }
}
