package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.sleepycat.persist.model.Persistent;

import java.io.Serializable;

/**
 * The "type" JSON property holds the name listed for each subtype, not the runtime class. An
 * implementation missing from this list cannot be read back by that property.
 */
@Persistent
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // These names are the wire format. Moving or renaming a class is fine only if its name
        // string here is kept.
        @JsonSubTypes.Type(value = BatchDatabaseOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.BatchDatabaseOperation"),
        @JsonSubTypes.Type(value = DeleteRecordOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteRecordOperation"),
        @JsonSubTypes.Type(value = DeleteRecordsOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteRecordsOperation"),
        @JsonSubTypes.Type(value = DeleteSecondaryKeyOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DeleteSecondaryKeyOperation"),
        @JsonSubTypes.Type(value = FullSyncOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.FullSyncOperation"),
        @JsonSubTypes.Type(value = PutRecordOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.PutRecordOperation"),
        @JsonSubTypes.Type(value = TruncateOperation.class,
                name = "com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.TruncateOperation")
})
public interface DatabaseOperation<V> extends Serializable {

    /**
     * Used in the perform operation that will be implemented by each the implementors of {@link DatabaseOperation}
     * @param dataManager we need to perform the operations on that dataManager
     * @throws Exception if an exception occurs
     */
    void execute(DataManagerV2 dataManager)throws Exception;

    /**
     * @return the {@link DatabaseOperationTypes} of the operations
     */
    DatabaseOperationTypes operationType();

    // Each implementation returns the class it was constructed with. It is null when a no-arg
    // constructor was used.
    Class<V> getValueClass();
}
