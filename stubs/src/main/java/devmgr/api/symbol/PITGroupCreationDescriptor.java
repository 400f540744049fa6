// Stand-in for the vendor library's devmgr.api.symbol.PITGroupCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class PITGroupCreationDescriptor implements Serializable {
    private ConcatVolumeCreationDescriptor repositoryCandidate;
    private String baseVolume;
    private String pitGroupLabel;
    private int autoDeleteLimit;
    private int fullWarnThreshold;
    private PITRepositoryFullPolicy repFullPolicy;
    private RollbackPriority rollbackPriority;
    private OptionalScheduleCreationDescriptor pitSchedule;

    public ConcatVolumeCreationDescriptor getRepositoryCandidate() {
        return repositoryCandidate;
    }

    public void setRepositoryCandidate(ConcatVolumeCreationDescriptor repositoryCandidate) {
        this.repositoryCandidate = repositoryCandidate;
    }

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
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

    public OptionalScheduleCreationDescriptor getPitSchedule() {
        return pitSchedule;
    }

    public void setPitSchedule(OptionalScheduleCreationDescriptor pitSchedule) {
        this.pitSchedule = pitSchedule;
    }
}
