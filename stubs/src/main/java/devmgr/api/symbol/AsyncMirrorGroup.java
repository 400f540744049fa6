// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroup: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private String groupRef;
    private String label;
    private AsyncMirrorGroupRole localRole;
    private String mirrorChannelRemoteTarget;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AsyncMirrorGroupRole getLocalRole() {
        return localRole;
    }

    public void setLocalRole(AsyncMirrorGroupRole localRole) {
        this.localRole = localRole;
    }

    public String getMirrorChannelRemoteTarget() {
        return mirrorChannelRemoteTarget;
    }

    public void setMirrorChannelRemoteTarget(String mirrorChannelRemoteTarget) {
        this.mirrorChannelRemoteTarget = mirrorChannelRemoteTarget;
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
