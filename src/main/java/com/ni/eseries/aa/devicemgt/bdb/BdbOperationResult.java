package com.ni.eseries.aa.devicemgt.bdb;

import com.sleepycat.je.OperationResult;

/**
 * Holds a copy of a few fields of BDB JE's OperationResult so that the data can be used
 * independently of JE's object. A null result is flagged as such.
 */
public class BdbOperationResult {

    private long expirationTime;
    private boolean update;
    private boolean isNull;

    /**
     * Built from an operation result
     * @param operationResult - BDB's OperationResult object, may be null
     */
    public BdbOperationResult(OperationResult operationResult) {
        if (operationResult != null) {
            this.expirationTime = operationResult.getExpirationTime();
            this.update = operationResult.isUpdate();
        } else {
            // A null result leaves expirationTime 0 and update false, so isNull is the only way to
            // tell it apart from a real result with those values.
            isNull = true;
        }
    }

    /**
     * No-arg constructor
     */
    public BdbOperationResult() {
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * Package-private, so only code in this package can tell a null result from a real one.
     */
    boolean isNull() {
        return isNull;
    }

    @Override
    public String toString() {
        return "BdbOperationResult{" + "expirationTime=" + expirationTime +
                ", update=" + update +
                '}';
    }
}
