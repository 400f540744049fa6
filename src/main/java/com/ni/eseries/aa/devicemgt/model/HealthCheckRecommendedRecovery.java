/*
 * Fixed set of recovery recommendation values; their declaration order sets each ordinal.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum HealthCheckRecommendedRecovery {
    noRecommendation, noAction, callSupport, recoveryGuru, waitLongLivedOps
}
