// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupRemoveMemberDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupRemoveMemberDescriptor implements Serializable {
    private String cgRef;
    private String memberRef;
    private boolean retainRepositoryMembers;

    public String getCgRef() {
        return cgRef;
    }

    public void setCgRef(String cgRef) {
        this.cgRef = cgRef;
    }

    public String getMemberRef() {
        return memberRef;
    }

    public void setMemberRef(String memberRef) {
        this.memberRef = memberRef;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
