/*
 * Stores one logged message, encoded through SerializedEntity, under a composite key of array,
 * generated numeric value and source controller. Two secondary keys serve lookups. The first is
 * arrayId, tied to StorageSystemRecord so that deleting a storage system cascades to its log
 * records. The second is a combined array-and-logger-type value named logRecordAttributes, which
 * LogRecordAttributes.getLogRecordSecondaryLookup targets by name. Timestamp and context are
 * copied from the message at construction.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.bdb.SerializedEntity;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.cluster.ControllerId;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessage;
import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

@Entity
public class LogRecord extends SerializedEntity<LogRecordKey, NetLoggerMessage> {
    @PrimaryKey
    private LogRecordKey key;

    @SecondaryKey(relate = Relationship.MANY_TO_ONE, relatedEntity = StorageSystemRecord.class, onRelatedEntityDelete = DeleteAction.CASCADE)
    private String arrayId;

    @SecondaryKey(name = "logRecordAttributes", relate = Relationship.MANY_TO_ONE)
    private LogRecordAttributes logRecordAttributes;

    private ControllerId sourceController;
    private long timeStamp;

    private String context;

    public LogRecord(String arrayId, LoggerType loggerType, NetLoggerMessage entity) {
        // Records built here are attributed to the controller id the cluster manager reports, and
        // get a fresh key from LogRecordKey's generator.
        ControllerId controllerId = ClusterManagerFactory.getClusterManager().getControllerId();
        // Encoding happens first. EntitySerializationException must be unchecked since this
        // constructor declares nothing, so a failure aborts construction before any field is set.
        setValue(entity);
        // The key's numeric part comes from the message's millis, so records logged at the same
        // instant still get distinct, increasing keys.
        this.key = new LogRecordKey(arrayId, controllerId, entity.getLogRecord().getMillis());
        this.arrayId = arrayId;
        this.sourceController = controllerId;
        this.timeStamp = entity.getLogRecord().getMillis();
        this.context = entity.getLogContext();
        logRecordAttributes = new LogRecordAttributes(arrayId, loggerType);
    }

    /**
     * Rebuilds a record around an existing key, taking array and controller from it instead of the
     * cluster manager and generating nothing.
     */
    public LogRecord(LogRecordKey key, LoggerType loggerType, NetLoggerMessage entity) {
        setValue(entity);
        this.key = key;
        this.arrayId = key.getArrayId();
        this.sourceController = key.getSourceController();
        // The timestamp is read from the message, not from the key, whose numeric part is the
        // scaled value described in LogRecordKey.
        this.timeStamp = entity.getLogRecord().getMillis();
        this.context = entity.getLogContext();
        logRecordAttributes = new LogRecordAttributes(key.getArrayId(), loggerType);
    }

    public LogRecord() {
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public LogRecordKey getKey() {
        return key;
    }

    @Override
    public Class<? extends NetLoggerMessage> getValueType() {
        return NetLoggerMessage.class;
    }

    public String getArrayId() {
        return arrayId;
    }

    public ControllerId getSourceController() {
        return sourceController;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogRecord logRecord = (LogRecord) o;

        if (timeStamp != logRecord.timeStamp) return false;
        if (key != null ? !key.equals(logRecord.key) : logRecord.key != null) return false;
        if (arrayId != null ? !arrayId.equals(logRecord.arrayId) : logRecord.arrayId != null) return false;
        if (logRecordAttributes != null ? !logRecordAttributes.equals(logRecord.logRecordAttributes) : logRecord.logRecordAttributes != null)
            return false;
        if (sourceController != logRecord.sourceController) return false;
        return context != null ? context.equals(logRecord.context) : logRecord.context == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same six fields equals compares; the encoded
        // payload is part of neither. The long timestamp is folded to an int by XOR of its high
        // and low halves.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (arrayId != null ? arrayId.hashCode() : 0);
        result = 31 * result + (logRecordAttributes != null ? logRecordAttributes.hashCode() : 0);
        result = 31 * result + (sourceController != null ? sourceController.hashCode() : 0);
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        result = 31 * result + (context != null ? context.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogRecord{" +
                "key=" + key +
                ", arrayId='" + arrayId + '\'' +
                ", logRecordAttributes=" + logRecordAttributes +
                ", sourceController=" + sourceController +
                ", timeStamp=" + timeStamp +
                ", context='" + context + '\'' +
                '}';
    }
}
