// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupDeletionDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private boolean force;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
