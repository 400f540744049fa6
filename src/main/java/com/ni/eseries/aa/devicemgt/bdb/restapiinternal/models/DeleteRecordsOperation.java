/*
 * Request to delete a range of records by primary key; it holds the two bounds and the inclusive
 * flag and forwards all three unchanged to the data manager's deleteRecords when executed.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;

public class DeleteRecordsOperation<PK, V> implements DatabaseOperation<V> {
    private PK start;
    private PK end;
    private boolean inclusive;
    private Class<V> valueClass;

    /**
     * The package-private no-argument constructor leaves both bounds null and inclusive false.
     */
    DeleteRecordsOperation() {
    }

    public DeleteRecordsOperation(Class<V> valueClass, PK start, PK end, boolean inclusive) {
        this.valueClass = valueClass;
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.deleteRecords;
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    @Override
    public void execute(DataManagerV2 dataManager) throws Exception {
        dataManager.deleteRecords(start,end,inclusive);
    }

    @Override
    public String toString() {
        return "DeleteRecordsOperation{" +
                "start=" + start +
                ", end=" + end +
                ", inclusive=" + inclusive +
                '}';
    }
}
