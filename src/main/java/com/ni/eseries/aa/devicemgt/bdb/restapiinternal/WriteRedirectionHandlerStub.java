package com.ni.eseries.aa.devicemgt.bdb.restapiinternal;

import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperation;
import com.sleepycat.je.Put;
import com.sleepycat.je.WriteOptions;

import javax.annotation.Nullable;

/**
 * A {@link WriteRedirectionHandler} that does nothing.
 */
public class WriteRedirectionHandlerStub<PK, V> implements WriteRedirectionHandler<PK, V> {

    /**
     * Package-private, so instances can only be created from inside this package. Every method
     * below ignores its arguments and has no effect.
     */
    WriteRedirectionHandlerStub() {
    }

    @Override
    public void putRecord(V entity, Put mode, WriteOptions options) {
        // nothing to do
    }

    @Override
    public void truncate() {
        // nothing to do
    }

    @Override
    public void deleteRecord(PK key) {
        // nothing to do
    }

    @Override
    public void deleteRecords(@Nullable PK start, @Nullable PK end, boolean inclusive) {
        // nothing to do
    }

    @Override
    public <SK> void deleteRecords(SecondaryLookup<SK> lookup,
                                   @Nullable PK start, @Nullable PK end, boolean inclusive) {
        // nothing to do
    }

    /**
     * Declares Exception to match the interface but never throws, so a caller sees neither a sync
     * nor an error.
     */
    @Override
    public <SE extends StoredEntity<PK>> void fullSynchronization(Class<SE> valueClass) throws Exception {
        // nothing to do
    }

    @Override
    public void sendOperation(DatabaseOperation<V> databaseOperation) {
        // nothing to do
    }
}
