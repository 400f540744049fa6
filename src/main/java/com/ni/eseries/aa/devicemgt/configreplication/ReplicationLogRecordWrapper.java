/*
 * Pairs a replication log record with the time it was recorded; the constructor is
 * package-private, so only code in this package can create one, and neither field can change
 * afterwards.
 */
package com.ni.eseries.aa.devicemgt.configreplication;

import java.util.Date;

public class ReplicationLogRecordWrapper {

    private final LogRecord logRecord;
    private final Date recordTime;

    ReplicationLogRecordWrapper(LogRecord logRecord, Date recordTime) {
        this.logRecord = logRecord;
        this.recordTime = recordTime;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }

    public Date getRecordTime() {
        return recordTime;
    }
}
