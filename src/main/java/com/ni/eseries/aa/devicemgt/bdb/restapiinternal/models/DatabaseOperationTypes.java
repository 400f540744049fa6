package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

/**
 * contains all types of operations that can be used inside of a {@link DatabaseOperation} or a
 * {@link BatchDatabaseOperation}.
 */
public enum DatabaseOperationTypes {
    putRecord,
    batchOperation,
    deleteRecord,
    deleteRecords,
    /**
     * Reported by DeleteSecondaryKeyOperation.
     */
    deleteRecordsSecondary,
    truncate,
    /**
     * Reported by FullSyncOperation.
     */
    pullRecords
}
