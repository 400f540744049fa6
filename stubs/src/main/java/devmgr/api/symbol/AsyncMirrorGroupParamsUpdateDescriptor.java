// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupParamsUpdateDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupParamsUpdateDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private String groupLabel;
    private int recoveryPointAgeAlertThresholdMinutes;
    private int repositoryUtilizationWarnThreshold;
    private int syncCompletionTimeAlertThresholdMinutes;
    private int syncIntervalMinutes;

    public String getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(String groupRef) {
        this.groupRef = groupRef;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public int getRecoveryPointAgeAlertThresholdMinutes() {
        return recoveryPointAgeAlertThresholdMinutes;
    }

    public void setRecoveryPointAgeAlertThresholdMinutes(int recoveryPointAgeAlertThresholdMinutes) {
        this.recoveryPointAgeAlertThresholdMinutes = recoveryPointAgeAlertThresholdMinutes;
    }

    public int getRepositoryUtilizationWarnThreshold() {
        return repositoryUtilizationWarnThreshold;
    }

    public void setRepositoryUtilizationWarnThreshold(int repositoryUtilizationWarnThreshold) {
        this.repositoryUtilizationWarnThreshold = repositoryUtilizationWarnThreshold;
    }

    public int getSyncCompletionTimeAlertThresholdMinutes() {
        return syncCompletionTimeAlertThresholdMinutes;
    }

    public void setSyncCompletionTimeAlertThresholdMinutes(int syncCompletionTimeAlertThresholdMinutes) {
        this.syncCompletionTimeAlertThresholdMinutes = syncCompletionTimeAlertThresholdMinutes;
    }

    public int getSyncIntervalMinutes() {
        return syncIntervalMinutes;
    }

    public void setSyncIntervalMinutes(int syncIntervalMinutes) {
        this.syncIntervalMinutes = syncIntervalMinutes;
    }
}
