/*
 * Severity levels declared from unknown to fatal, so ordinals rise with severity.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum HealthCheckSeverity {
    unknown, low, medium, high, fatal
}
