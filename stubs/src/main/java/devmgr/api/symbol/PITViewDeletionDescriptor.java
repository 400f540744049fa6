// Stand-in for the vendor library's devmgr.api.symbol.PITViewDeletionDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITViewDeletionDescriptor implements Serializable {
    private String viewRef;
    private boolean retainRepositoryMembers;

    public String getViewRef() {
        return viewRef;
    }

    public void setViewRef(String viewRef) {
        this.viewRef = viewRef;
    }

    public boolean isRetainRepositoryMembers() {
        return retainRepositoryMembers;
    }

    public void setRetainRepositoryMembers(boolean retainRepositoryMembers) {
        this.retainRepositoryMembers = retainRepositoryMembers;
    }
}
