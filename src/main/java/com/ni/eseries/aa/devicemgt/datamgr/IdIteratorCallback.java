package com.ni.eseries.aa.devicemgt.datamgr;

/**
 * Ids are primitive long here, so unlike RecordIdIteratorCallback a handler never receives null.
 */
public interface IdIteratorCallback {

    /**
     * Call handler for a record associated with the given id.
     * @param id The id associated with a record.
     */
    void handleId(long id);
}
