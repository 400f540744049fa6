/*
 * Two-valued outcome of a job step, either completed or failed.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

public enum JobStepResult {
    completed,

    failed
}
