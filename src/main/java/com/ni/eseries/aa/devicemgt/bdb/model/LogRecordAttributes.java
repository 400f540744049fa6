/*
 * Composite secondary-key value pairing an array id with a logger type, so LogRecord entries can
 * be looked up by both at once. KeyField numbering sorts by array first, then by logger type, so
 * all types for one array sit together.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

@Persistent
public class LogRecordAttributes {
    @KeyField(1)
    private String arrayId;

    @KeyField(2)
    private LoggerType loggerType;

    /**
     * No-arg constructor used by the persistence layer when reading keys back.
     */
    public LogRecordAttributes() {
    }

    public LogRecordAttributes(String arrayId, LoggerType loggerType) {
        this.arrayId = arrayId;
        this.loggerType = loggerType;
    }

    public static SecondaryLookup<LogRecordAttributes> getLogRecordSecondaryLookup(String arrayId, LoggerType type) {
        LogRecordAttributes attributes = new LogRecordAttributes(arrayId, type);
        return new SecondaryLookup<>(LogRecordAttributes.class, "logRecordAttributes", attributes);
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public LoggerType getLoggerType() {
        return loggerType;
    }

    public void setLoggerType(LoggerType loggerType) {
        this.loggerType = loggerType;
    }

    /**
     * Value equality over both fields, with hashCode built from the same two, so equal attribute
     * pairs from different records match as one secondary key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogRecordAttributes that = (LogRecordAttributes) o;

        if (arrayId != null ? !arrayId.equals(that.arrayId) : that.arrayId != null) return false;
        return loggerType == that.loggerType;

    }

    @Override
    public int hashCode() {
        int result = arrayId != null ? arrayId.hashCode() : 0;
        result = 31 * result + (loggerType != null ? loggerType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogRecordAttributes{" +
                "arrayId='" + arrayId + '\'' +
                ", loggerType=" + loggerType +
                '}';
    }
}
