/*
 * Request to store one entity: execute hands the stored entity, put mode and write options to the
 * data manager's putRecord, in that argument order.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.sleepycat.je.Put;
import com.sleepycat.je.WriteOptions;

public class PutRecordOperation<V> implements DatabaseOperation<V> {

    /**
     * The options travel with the request, so a put keeps the caller's expiration settings;
     * FullSyncOperation relies on this to preserve the local expiration time.
     */
    private WriteOptions options;
    private V entity;
    private Put putMode;
    private Class<V> valueClass;

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public PutRecordOperation() {
    }

    public PutRecordOperation(Class<V> valueClass, V entity, WriteOptions options, Put mode) {
        this.valueClass = valueClass;
        this.entity = entity;
        this.options = options;
        this.putMode = mode;
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.putRecord;
    }

    @Override
    public void execute(DataManagerV2 dataManager) throws Exception {
        dataManager.putRecord(entity, putMode, options);
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public String toString() {
        return "PutRecordOperation{" +
                "options=" + options +
                ", entity=" + entity +
                ", putMode=" + putMode +
                '}';
    }
}
