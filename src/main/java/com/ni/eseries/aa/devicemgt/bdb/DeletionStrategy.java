package com.ni.eseries.aa.devicemgt.bdb;

import com.sleepycat.persist.PrimaryIndex;

/**
 * Strategy used to determine how records should be removed from a
 * database.
 *
 */
public enum DeletionStrategy {
    /**
     * Delete takes no extra action; the record is simply removed.
     */
    delete {
        // This override leaves the key and index untouched and performs no removal itself.
        @Override
        public <PK, V> void  deleteRecord(PK key, PrimaryIndex<PK,V> index) {
            // just ignore... don't want to do anything BUT delete
        }
    },

    /**
     * Mark takes no action on the record in this strategy.
     */
    mark {
        // Like delete, this reads neither the key nor the index.
        @Override
        public <PK, V> void deleteRecord(PK key, PrimaryIndex<PK,V> index) {
        }
    };

    /**
     * deleteRecord is a strategy pattern indicating the way that the specified record should be
     * removed from the database.
     * @param key is the key of the record to remove
     * @param index is the datastore from which the key record should be deleted.
     * @param <PK> is the database primary key type
     * @param <V> is the record data type
     */
    public abstract <PK,V> void deleteRecord(PK key, PrimaryIndex<PK,V> index);
}
