/*
 * Lists the states an application can be reported in, with noState as the first value.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public enum ApplicationState {
    noState,
    active,
    standby,
    lockdown,
    inactive
}
