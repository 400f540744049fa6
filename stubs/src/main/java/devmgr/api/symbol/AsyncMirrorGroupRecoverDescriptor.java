// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRecoverDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupRecoverDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String memberRef;
    private boolean deleteRecoveryPointIfNecessary;

    public String getMemberRef() {
        return memberRef;
    }

    public void setMemberRef(String memberRef) {
        this.memberRef = memberRef;
    }

    public boolean isDeleteRecoveryPointIfNecessary() {
        return deleteRecoveryPointIfNecessary;
    }

    public void setDeleteRecoveryPointIfNecessary(boolean deleteRecoveryPointIfNecessary) {
        this.deleteRecoveryPointIfNecessary = deleteRecoveryPointIfNecessary;
    }
}
