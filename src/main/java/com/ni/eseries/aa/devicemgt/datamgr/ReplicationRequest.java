/*
 * Describes one replication of a table, optionally narrowed to a single record id, with a flag for
 * whether it is a push. toString leaves out the record id when there is none.
 */
package com.ni.eseries.aa.devicemgt.datamgr;

import javax.annotation.Nullable;

public class ReplicationRequest {
    private String table;
    private Object recordId;
    private boolean push;


    public ReplicationRequest(String table, boolean push) {
        // Leaves recordId null, which toString omits and getRecordId may return.
        this(table, null, push);
    }

    public ReplicationRequest(String table, Object recordId, boolean push) {
        this.table = table;
        this.recordId = recordId;
        this.push = push;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    @Nullable
    public Object getRecordId() {
        return recordId;
    }

    public void setRecordId(Object recordId) {
        this.recordId = recordId;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("table=");
        builder.append(table);
        // For example, table "mel", id 5 and push true give "table=mel, recordId=5, push=true",
        // and a null id gives "table=mel, push=true".
        if (recordId != null) {
            builder.append(", recordId=");
            builder.append(recordId);
        }
        builder.append(", push=");
        builder.append(push);
        return builder.toString();
    }

}
