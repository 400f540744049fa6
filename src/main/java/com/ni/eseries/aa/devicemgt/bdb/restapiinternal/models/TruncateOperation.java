/*
 * Request to empty the store: execute calls the data manager's truncate, and the only state it
 * keeps is the value class returned by getValueClass.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;

public class TruncateOperation<V> implements DatabaseOperation<V> {

    private Class<V> valueClass;

    public TruncateOperation() {
    }

    public TruncateOperation(Class<V> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.truncate;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public void execute(DataManagerV2 dataManager) throws Exception {
        dataManager.truncate();
    }
}
