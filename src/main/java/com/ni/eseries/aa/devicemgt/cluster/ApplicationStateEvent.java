/*
 * Immutable event pairing an ApplicationType with an ApplicationState and a ClusterManager
 * reference. It is the argument passed to ApplicationStateListener.applicationStateChanged.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public class ApplicationStateEvent {

    private final ClusterManager clusterManager;
    private final ApplicationType applicationType;
    private final ApplicationState applicationState;

    /**
     * No argument is checked, so any of the three getters may return null.
     */
    public ApplicationStateEvent(ClusterManager clusterManager, ApplicationType applicationType, ApplicationState applicationState) {
        this.clusterManager = clusterManager;
        this.applicationType = applicationType;
        this.applicationState = applicationState;
    }

    public ClusterManager getClusterManager() {
        return clusterManager;
    }

    public ApplicationType getApplicationType() {
        return applicationType;
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }

}
