// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroup implements Serializable {
    private String cgRef;
    private String label;
    private int autoDeleteLimit;
    private int fullWarnThreshold;
    private RollbackPriority rollbackPriority;
    private PITRepositoryFullPolicy repFullPolicy;

    public String getCgRef() {
        return cgRef;
    }

    public void setCgRef(String cgRef) {
        this.cgRef = cgRef;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAutoDeleteLimit() {
        return autoDeleteLimit;
    }

    public void setAutoDeleteLimit(int autoDeleteLimit) {
        this.autoDeleteLimit = autoDeleteLimit;
    }

    public int getFullWarnThreshold() {
        return fullWarnThreshold;
    }

    public void setFullWarnThreshold(int fullWarnThreshold) {
        this.fullWarnThreshold = fullWarnThreshold;
    }

    public RollbackPriority getRollbackPriority() {
        return rollbackPriority;
    }

    public void setRollbackPriority(RollbackPriority rollbackPriority) {
        this.rollbackPriority = rollbackPriority;
    }

    public PITRepositoryFullPolicy getRepFullPolicy() {
        return repFullPolicy;
    }

    public void setRepFullPolicy(PITRepositoryFullPolicy repFullPolicy) {
        this.repFullPolicy = repFullPolicy;
    }
}
