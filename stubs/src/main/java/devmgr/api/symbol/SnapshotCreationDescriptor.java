// Stand-in for the vendor library's devmgr.api.symbol.SnapshotCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class SnapshotCreationDescriptor implements Serializable {
    private String baseVolume;
    private String snapshotLabel;
    private String repositoryLabel;
    private String volumeGroupLabel;
    private long repositoryCapacity;
    private int warnThreshold;
    private boolean createInStoppedState;
    private RepositoryFullPolicy repFullPolicy;
    private VolumeCandidate candidate;
    private OptionalScheduleCreationDescriptor snapshotSchedule;

    public String getBaseVolume() {
        return baseVolume;
    }

    public void setBaseVolume(String baseVolume) {
        this.baseVolume = baseVolume;
    }

    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    public void setSnapshotLabel(String snapshotLabel) {
        this.snapshotLabel = snapshotLabel;
    }

    public String getRepositoryLabel() {
        return repositoryLabel;
    }

    public void setRepositoryLabel(String repositoryLabel) {
        this.repositoryLabel = repositoryLabel;
    }

    public String getVolumeGroupLabel() {
        return volumeGroupLabel;
    }

    public void setVolumeGroupLabel(String volumeGroupLabel) {
        this.volumeGroupLabel = volumeGroupLabel;
    }

    public long getRepositoryCapacity() {
        return repositoryCapacity;
    }

    public void setRepositoryCapacity(long repositoryCapacity) {
        this.repositoryCapacity = repositoryCapacity;
    }

    public int getWarnThreshold() {
        return warnThreshold;
    }

    public void setWarnThreshold(int warnThreshold) {
        this.warnThreshold = warnThreshold;
    }

    public boolean isCreateInStoppedState() {
        return createInStoppedState;
    }

    public void setCreateInStoppedState(boolean createInStoppedState) {
        this.createInStoppedState = createInStoppedState;
    }

    public RepositoryFullPolicy getRepFullPolicy() {
        return repFullPolicy;
    }

    public void setRepFullPolicy(RepositoryFullPolicy repFullPolicy) {
        this.repFullPolicy = repFullPolicy;
    }

    public VolumeCandidate getCandidate() {
        return candidate;
    }

    public void setCandidate(VolumeCandidate candidate) {
        this.candidate = candidate;
    }

    public OptionalScheduleCreationDescriptor getSnapshotSchedule() {
        return snapshotSchedule;
    }

    public void setSnapshotSchedule(OptionalScheduleCreationDescriptor snapshotSchedule) {
        this.snapshotSchedule = snapshotSchedule;
    }
}
