/*
 * Kind of connectivity event: connected or disconnected.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public enum ConnectivityEventType
{
    connected,
    disconnected
}
