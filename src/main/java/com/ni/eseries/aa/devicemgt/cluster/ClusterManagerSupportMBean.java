/*
 * Standard MBean interface: JMX exposes the get methods as read-only string attributes and the
 * remaining methods as operations.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public interface ClusterManagerSupportMBean
{
    String getManagerType();

    String getControllerId();

    String getDeviceMode();

    String getInDom0();

    String getCurrentState();

    String shutdown();

    String showApplicationStates();

    String showLastHeartbeat();

    String showLastPeerHeartbeat();

    String showControllerStates();

    String showSystemStates();
}
