// Stand-in for the vendor library's devmgr.api.symbol.PITGroupDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupDeletionDescriptor implements Serializable {
    private String pitGroupRef;
    private boolean retainRepositoryMembers;

    public String getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
