/*
 * Kinds of replication event that produce a log record: start, end, step.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

/**
 * Represents the type of event that generated a {@link LogRecord} object.
 *
 */
public enum LogRecordType {
    jobStart, jobEnd, stepDetail
}
