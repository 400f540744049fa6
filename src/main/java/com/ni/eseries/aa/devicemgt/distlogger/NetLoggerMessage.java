/*
 * Serializable carrier that pairs a LogRecord with the log context and device id strings.
 * PublisherHandler builds it from a record, copies the context and device id from the sending
 * LoggerWithContext, and then sends it through the message broker. The no-argument constructor and
 * setters let a deserializer fill it in.
 */
package com.ni.eseries.aa.devicemgt.distlogger;

import java.io.Serializable;
import java.util.logging.LogRecord;

/**
 * Class used for remote logging. Carries a log record
 * along with its log context and device id.
 */

public class NetLoggerMessage implements Serializable {
    public static final int VERSION = 1;
    /**
     * Keeping this id fixed lets older serialized forms still load after fields change; a new id
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String logContext;
    private String deviceID;
    /**
     * Null after the no-argument constructor until setLogRecord is called.
     */
    private LogRecord logRecord;

    public NetLoggerMessage(){}

    public NetLoggerMessage(LogRecord record)
    {
        this.logRecord = record;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }

    public void setLogRecord(LogRecord logRecord) {
        this.logRecord = logRecord;
    }

    public String getLogContext() {
        return logContext;
    }

    public void setLogContext(String logContext) {
        this.logContext = logContext;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
