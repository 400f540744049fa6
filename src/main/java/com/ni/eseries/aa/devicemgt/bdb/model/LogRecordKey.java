/*
 * Composite primary key for LogRecord, ordered by array, then by a generated numeric key, then by
 * source controller. The numeric part is derived from a timestamp but kept unique and increasing
 * within the running JVM through a shared static counter.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.ni.eseries.aa.devicemgt.cluster.ControllerId;
import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

@Persistent
public class LogRecordKey {
    /**
     * Highest numeric key handed out so far, shared by all instances and guarded by the class
     * lock. It starts at zero on each class load, since static fields are not persisted.
     */
    private static long lastKnownKey = 0;
    @KeyField(1)
    private String arrayId;
    @KeyField(2)
    private long key;
    @KeyField(3)
    private ControllerId sourceController;

    public LogRecordKey() {
    }

    public LogRecordKey(String arrayId, ControllerId sourceController, long timeStamp) {
        this.arrayId = arrayId;
        this.sourceController = sourceController;
        this.key = generateKey(timeStamp);
    }

    private long generateKey(long timeStamp) {
        long ret;
        synchronized (LogRecordKey.class) {
            // Scaling by 1000 leaves room for 1000 keys per timestamp unit before running into the
            // next unit's range.
            long newTimeStamp = timeStamp * 1000L;
            // Example: timestamps 5, 5, 4 give 5000, 5001, 5002. A repeated or earlier timestamp
            // still gets the next value after the last one issued, so the generator does not
            // return the same value twice in one run.
            if (lastKnownKey >= newTimeStamp) {
                ret = ++lastKnownKey;
            } else {
                ret = newTimeStamp;
                lastKnownKey = newTimeStamp;
            }
        }
        return ret;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public ControllerId getSourceController() {
        return sourceController;
    }

    public void setSourceController(ControllerId sourceController) {
        this.sourceController = sourceController;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogRecordKey that = (LogRecordKey) o;

        if (key != that.key) return false;
        if (arrayId != null ? !arrayId.equals(that.arrayId) : that.arrayId != null) return false;
        return sourceController != null ? sourceController.equals(that.sourceController) : that.sourceController == null;
    }

    @Override
    public int hashCode() {
        int result = arrayId != null ? arrayId.hashCode() : 0;
        result = 31 * result + (sourceController != null ? sourceController.hashCode() : 0);
        result = 31 * result + (int) (key ^ (key >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LogRecordKey{" +
                "arrayId='" + arrayId + '\'' +
                ", sourceController='" + sourceController + '\'' +
                ", key=" + key +
                '}';
    }
}
