/*
 * Single-method callback that receives an ApplicationStateEvent, so a lambda can implement it.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public interface ApplicationStateListener {

    void applicationStateChanged(ApplicationStateEvent event);

}
