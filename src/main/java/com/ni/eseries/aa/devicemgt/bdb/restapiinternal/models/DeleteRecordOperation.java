/*
 * Serializable request to delete one record by primary key: execute passes the stored key to the
 * data manager's deleteRecord, and valueClass is only returned by getValueClass.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.sleepycat.persist.model.Persistent;

@Persistent
public class DeleteRecordOperation<PK, V> implements DatabaseOperation<V> {
    private PK key;
    private Class<V> valueClass;

    /**
     * The no-argument constructor leaves key and valueClass null, so execute would then pass a
     * null key.
     */
    public DeleteRecordOperation() {
    }

    public DeleteRecordOperation(Class<V> valueClass, PK key) {
        this.valueClass = valueClass;
        this.key = key;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public void execute(DataManagerV2 dataManager) throws Exception {
        dataManager.deleteRecord(key);
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.deleteRecord;
    }

    @Override
    public String toString() {
        return "DeleteRecordOperation{" +
                "key=" + key +
                '}';
    }
}
