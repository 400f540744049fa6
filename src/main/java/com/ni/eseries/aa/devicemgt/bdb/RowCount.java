/*
 * A mutable pair of a database name and its row count, with getters and setters, returned as an
 * array by EnvironmentManagerMXBean.getRecordCounts for management views.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowCount {
    public static final Logger LOG = LoggerFactory.getLogger(RowCount.class);

    private String databaseName;
    private long rowCount;

    public RowCount(String databaseName, long rowCount) {
        this.databaseName = databaseName;
        this.rowCount = rowCount;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }
}
