// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRoleChangeDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupRoleChangeDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private AsyncMirrorGroupRole toRole;
    private boolean force;
    private boolean noSync;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public AsyncMirrorGroupRole getToRole() {
        return toRole;
    }

    public void setToRole(AsyncMirrorGroupRole toRole) {
        this.toRole = toRole;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isNoSync() {
        return noSync;
    }

    public void setNoSync(boolean noSync) {
        this.noSync = noSync;
    }
}
