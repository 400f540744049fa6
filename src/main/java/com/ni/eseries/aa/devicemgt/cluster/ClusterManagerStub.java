/*
 * No-op ClusterManager used when the process is not in a Dom0 or when the alternate broker client
 * fails to start. Lifecycle and listener calls do nothing. It reports device mode none, every
 * application active, controller unknown and state running, returns null heartbeats, and returns
 * empty immutable maps.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import java.util.Collections;
import java.util.Map;

public class ClusterManagerStub
    implements ClusterManager
{
    public void start()
    {
    }

    public void shutdown()
    {
    }

    public ClusterDeviceMode getDeviceMode()
    {
        return ClusterDeviceMode.none;
    }

    public ApplicationState getApplicationState(ApplicationType applicationType)
    {
        return ApplicationState.active;
    }

    public boolean isInDom0()
    {
        return false;
    }

    public ControllerId getControllerId()
    {
        return ControllerId.unknown;
    }

    public ClusterManagerState.Label getCurrentState()
    {
        return ClusterManagerState.Label.running;
    }

    /**
     * Callers must handle null; ClusterManagerSupport prints a "No heartbeat" line for it.
     */
    public HeartbeatMessage getLastHeartbeat()
    {
        return null;
    }

    public HeartbeatMessage getLastPeerHeartbeat()
    {
        return null;
    }

    public Map<ControllerId, ClusterControllerState> getControllerStates()
    {
        return Collections.emptyMap();
    }

    public Map<String, Boolean> getSystemStates()
    {
        return Collections.emptyMap();
    }

    public void addApplicationStateListener(ApplicationType applicationType, ApplicationStateListener listener)
    {
    }

    public void removeApplicationStateListener(ApplicationType applicationType, ApplicationStateListener listener)
    {
    }
}
