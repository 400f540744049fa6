package com.ni.eseries.aa.devicemgt.configreplication;

/**
 * Base interface for classes which represent information logged for
 * system configuration replication jobs.
 *
 */
public interface LogRecord {

    /**
     * @return The type of this record, e.g. jobStart, jobEnd, etc.
     */
    public LogRecordType getRecordType();
}
