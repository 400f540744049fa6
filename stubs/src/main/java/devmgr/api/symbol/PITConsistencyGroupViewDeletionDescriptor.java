// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupViewDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupViewDeletionDescriptor implements Serializable {
    private String cgViewRef;
    private boolean retainRepositoryMembers;

    public String getCgViewRef() {
        return cgViewRef;
    }

    public void setCgViewRef(String cgViewRef) {
        this.cgViewRef = cgViewRef;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
