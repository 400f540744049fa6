/*
 * Request to delete records in a primary-key range selected through a secondary lookup; execute
 * passes the lookup, both bounds and the inclusive flag unchanged to the data manager's
 * deleteRecords overload that takes a SecondaryLookup.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;

public class DeleteSecondaryKeyOperation<PK, SK, V> implements DatabaseOperation<V> {

    private SecondaryLookup<SK> lookup;
    /**
     * Both bounds use the primary key type PK, even though the lookup is typed by the secondary
     * key type SK.
     */
    private PK start, end;
    private boolean inclusive;
    private Class<V> valueClass;

    DeleteSecondaryKeyOperation(){
    }

    public DeleteSecondaryKeyOperation(Class<V> valueClass,
                                        SecondaryLookup<SK> lookup,
                                        PK start,
                                        PK end,
                                        boolean inclusive) {
        this.valueClass = valueClass;
        this.lookup = lookup;
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    @Override
    public DatabaseOperationTypes operationType() {
        return DatabaseOperationTypes.deleteRecordsSecondary;
    }

    @Override
    public void execute(DataManagerV2 dataManager) throws Exception {
        dataManager.deleteRecords(lookup,start,end,inclusive);
    }

    @Override
    public Class<V> getValueClass() {
        return valueClass;
    }

    /**
     * Apart from getValueClass, this is the only accessor; the bounds and the flag are read only
     * by execute and toString.
     */
    public SecondaryLookup<SK> getLookup() {
        return lookup;
    }

    @Override
    public String toString() {
        return "DeleteSecondaryKeyOperation{" +
                "lookup=" + lookup +
                ", start=" + start +
                ", end=" + end +
                ", inclusive=" + inclusive +
                '}';
    }
}
