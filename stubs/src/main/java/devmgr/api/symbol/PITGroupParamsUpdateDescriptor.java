// Stand-in for the vendor library's devmgr.api.symbol.PITGroupParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupParamsUpdateDescriptor implements Serializable {
    private String pitGroupRef;
    private String pitGroupLabel;
    private int autoDeleteLimit;
    private int fullWarnThreshold;
    private PITRepositoryFullPolicy repFullPolicy;
    private RollbackPriority rollbackPriority;

    public String getPitGroupRef() {
        return pitGroupRef;
    }

    public void setPitGroupRef(String pitGroupRef) {
        this.pitGroupRef = pitGroupRef;
    }

    public String getPitGroupLabel() {
        return pitGroupLabel;
    }

    public void setPitGroupLabel(String pitGroupLabel) {
        this.pitGroupLabel = pitGroupLabel;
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

    public PITRepositoryFullPolicy getRepFullPolicy() {
        return repFullPolicy;
    }

    public void setRepFullPolicy(PITRepositoryFullPolicy repFullPolicy) {
        this.repFullPolicy = repFullPolicy;
    }

    public RollbackPriority getRollbackPriority() {
        return rollbackPriority;
    }

    public void setRollbackPriority(RollbackPriority rollbackPriority) {
        this.rollbackPriority = rollbackPriority;
    }
}
