// Stand-in for the vendor library's devmgr.api.symbol.VolumeGroupDiskPoolData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class VolumeGroupDiskPoolData implements Serializable {
    private long allocGranularity;
    private int reconstructionReservedDriveCount;
    private int poolUtilizationWarningThreshold;
    private int poolUtilizationCriticalThreshold;
    private DiskPoolOperationPriority backgroundOperationPriority;
    private DiskPoolOperationPriority criticalReconstructPriority;
    private DiskPoolOperationPriority degradedReconstructPriority;

    public long getAllocGranularity() {
        return allocGranularity;
    }

    public void setAllocGranularity(long allocGranularity) {
        this.allocGranularity = allocGranularity;
    }

    public int getReconstructionReservedDriveCount() {
        return reconstructionReservedDriveCount;
    }

    public void setReconstructionReservedDriveCount(int reconstructionReservedDriveCount) {
        this.reconstructionReservedDriveCount = reconstructionReservedDriveCount;
    }

    public int getPoolUtilizationWarningThreshold() {
        return poolUtilizationWarningThreshold;
    }

    public void setPoolUtilizationWarningThreshold(int poolUtilizationWarningThreshold) {
        this.poolUtilizationWarningThreshold = poolUtilizationWarningThreshold;
    }

    public int getPoolUtilizationCriticalThreshold() {
        return poolUtilizationCriticalThreshold;
    }

    public void setPoolUtilizationCriticalThreshold(int poolUtilizationCriticalThreshold) {
        this.poolUtilizationCriticalThreshold = poolUtilizationCriticalThreshold;
    }

    public DiskPoolOperationPriority getBackgroundOperationPriority() {
        return backgroundOperationPriority;
    }

    public void setBackgroundOperationPriority(DiskPoolOperationPriority backgroundOperationPriority) {
        this.backgroundOperationPriority = backgroundOperationPriority;
    }

    public DiskPoolOperationPriority getCriticalReconstructPriority() {
        return criticalReconstructPriority;
    }

    public void setCriticalReconstructPriority(DiskPoolOperationPriority criticalReconstructPriority) {
        this.criticalReconstructPriority = criticalReconstructPriority;
    }

    public DiskPoolOperationPriority getDegradedReconstructPriority() {
        return degradedReconstructPriority;
    }

    public void setDegradedReconstructPriority(DiskPoolOperationPriority degradedReconstructPriority) {
        this.degradedReconstructPriority = degradedReconstructPriority;
    }
}
