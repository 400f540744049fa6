/*
 * Lists the device modes a cluster manager can report; the stub reports none.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public enum ClusterDeviceMode
{
    none,
    waitingForDevice,
    simplex,
    duplex,
    deviceNotAvailable
}
