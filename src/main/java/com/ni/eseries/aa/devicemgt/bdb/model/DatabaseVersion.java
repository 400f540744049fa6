/*
 * Persistent entity whose only field, the integer schema version, is also its primary key;
 * toString prints just that number.
 */
package com.ni.eseries.aa.devicemgt.bdb.model;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

/**
 * The schema version of the internal database, kept as the single record of the upgrade store.
 * The version is its own primary key.
 */
@Entity
public class DatabaseVersion {
    @PrimaryKey
    private int version;

    /**
     * No-argument constructor for the persistence layer to use when reading the record.
     */
    public DatabaseVersion() {
    }

    public DatabaseVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return String.valueOf(version);
    }
}
