// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupSynchronizeDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupSynchronizeDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private boolean deleteRecoveryPointIfNecessary;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public boolean isDeleteRecoveryPointIfNecessary() {
        return deleteRecoveryPointIfNecessary;
    }

    public void setDeleteRecoveryPointIfNecessary(boolean deleteRecoveryPointIfNecessary) {
        this.deleteRecoveryPointIfNecessary = deleteRecoveryPointIfNecessary;
    }
}
