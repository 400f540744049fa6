/*
 * Contract for a cluster manager, covering start and shutdown, device mode, controller identity
 * and current state label. It also exposes the last heartbeat sent to the peer and the last one
 * received from it, per-controller and system state maps, and per-application state with listener
 * registration. ClusterManagerFactory supplies either the real implementation or
 * ClusterManagerStub.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import java.util.Map;

public interface ClusterManager
{
    public void start();

    public void shutdown();

    public ClusterDeviceMode getDeviceMode();

    public ApplicationState getApplicationState(ApplicationType applicationType);

    public boolean isInDom0();

    public ControllerId getControllerId();

    public ClusterManagerState.Label getCurrentState();

    public HeartbeatMessage getLastHeartbeat();

    public HeartbeatMessage getLastPeerHeartbeat();

    public Map<ControllerId, ClusterControllerState> getControllerStates();

    public Map<String, Boolean> getSystemStates();

    public void addApplicationStateListener(ApplicationType applicationType, ApplicationStateListener listener);

    public void removeApplicationStateListener(ApplicationType applicationType, ApplicationStateListener listener);
}
