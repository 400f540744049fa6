// Stand-in for the vendor library's devmgr.api.symbol.AsyncMirrorGroupCreationDescriptor: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class AsyncMirrorGroupCreationDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    private RemoteArrayAuthenticator remotePassword;
    private String groupLabel;
    private AsyncMirrorGroupMirrorConnectionDescriptor connectionDescriptor;
    private int recoveryPointAgeAlertThresholdMinutes;
    private int repositoryUtilizationWarnThreshold;
    private int syncCompletionTimeAlertThresholdMinutes;
    private int syncIntervalMinutes;

    public RemoteArrayAuthenticator getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(RemoteArrayAuthenticator remotePassword) {
        this.remotePassword = remotePassword;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public AsyncMirrorGroupMirrorConnectionDescriptor getConnectionDescriptor() {
        return connectionDescriptor;
    }

    public void setConnectionDescriptor(AsyncMirrorGroupMirrorConnectionDescriptor connectionDescriptor) {
        this.connectionDescriptor = connectionDescriptor;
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
