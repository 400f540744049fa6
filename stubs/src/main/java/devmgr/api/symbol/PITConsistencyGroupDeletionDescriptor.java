// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupDeletionDescriptor implements Serializable {
    private String cgRef;
    private boolean retainRepositoryMembers;

    public String getCgRef() {
        return cgRef;
    }

    public void setCgRef(String cgRef) {
        this.cgRef = cgRef;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
