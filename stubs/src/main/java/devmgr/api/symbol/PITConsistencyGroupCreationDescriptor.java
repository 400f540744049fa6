// Stand-in for the vendor library's devmgr.api.symbol.PITConsistencyGroupCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITConsistencyGroupCreationDescriptor implements Serializable {
    private String label;
    private int autoDeleteLimit;
    private int fullWarnThreshold;
    private PITRepositoryFullPolicy repFullPolicy;
    private RollbackPriority rollbackPriority;
    private OptionalScheduleCreationDescriptor cgSchedule;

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

    public OptionalScheduleCreationDescriptor getCgSchedule() {
        return cgSchedule;
    }

    public void setCgSchedule(OptionalScheduleCreationDescriptor cgSchedule) {
        this.cgSchedule = cgSchedule;
    }
}
