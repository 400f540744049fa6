/*
 * Contract for mirroring database writes: puts, single and range deletes, deletes through a
 * secondary lookup, truncation, prebuilt operations, and a full synchronization for an entity
 * class. Each method works on the key type PK and value type V of one store.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal;

import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperation;
import com.sleepycat.je.Put;
import com.sleepycat.je.WriteOptions;

import javax.annotation.Nullable;

public interface WriteRedirectionHandler<PK, V> {
    <SK> void deleteRecords(SecondaryLookup<SK> lookup, @Nullable PK start, @Nullable PK end, boolean inclusive);

    <SE extends StoredEntity<PK>> void fullSynchronization(final Class<SE> valueClass) throws Exception;

    void sendOperation(final DatabaseOperation<V> databaseOperation);

    void putRecord(V entity, Put mode, WriteOptions options);

    void truncate();

    void deleteRecord(PK primaryKey);

    void deleteRecords(@Nullable PK start, @Nullable PK end, boolean inclusive);
}
