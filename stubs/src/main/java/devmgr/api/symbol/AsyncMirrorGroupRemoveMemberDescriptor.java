// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupRemoveMemberDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupRemoveMemberDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private String memberRef;
    private boolean force;
    private boolean retainRepositoryMembers;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public String getMemberRef() {
        return memberRef;
    }

    public void setMemberRef(String memberRef) {
        this.memberRef = memberRef;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
