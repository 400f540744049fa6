/*
 * Names the kinds of application that an ApplicationStateEvent can refer to.
 */
package com.ni.eseries.aa.devicemgt.cluster;

public enum ApplicationType {
    pmAsup,
    ioStatistics,
    melRetriever,
    networkLogger,
    workloadManager
}
