// Stand-in for the vendor library's devmgr.api.symbol.DbmCheckRetrieveStartDetails: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class DbmCheckRetrieveStartDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    private DbmDatabaseLocation sourceLocation;
    private boolean performLogicalConsistencyCheck;
    private boolean performBlockConsistencyCheck;
    private boolean performClientConsistencyCheck;

    public DbmDatabaseLocation getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(DbmDatabaseLocation sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public boolean isPerformLogicalConsistencyCheck() {
        return performLogicalConsistencyCheck;
    }

    public void setPerformLogicalConsistencyCheck(boolean performLogicalConsistencyCheck) {
        this.performLogicalConsistencyCheck = performLogicalConsistencyCheck;
    }

    public boolean isPerformBlockConsistencyCheck() {
        return performBlockConsistencyCheck;
    }

    public void setPerformBlockConsistencyCheck(boolean performBlockConsistencyCheck) {
        this.performBlockConsistencyCheck = performBlockConsistencyCheck;
    }

    public boolean isPerformClientConsistencyCheck() {
        return performClientConsistencyCheck;
    }

    public void setPerformClientConsistencyCheck(boolean performClientConsistencyCheck) {
        this.performClientConsistencyCheck = performClientConsistencyCheck;
    }
}
