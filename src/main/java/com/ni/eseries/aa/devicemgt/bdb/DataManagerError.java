package com.ni.eseries.aa.devicemgt.bdb;

/**
 * Categories of data manager failures. databaseException covers BDB exceptions without a narrower
 * constant.
 */
public enum DataManagerError {
    foreignKeyConstraint, //Caused by trying to write a record for a foreign key without having a corresponding key record in one of the associated databases
    secondaryIntegrityException,
    environmentFailureException,
    diskLimitException, //Caught when reaching the BDB disk limit
    illegalStateException,
    lockConflictException,
    databaseException //Map for DatabaseException is a way to catch un-mapped BDB exceptions
}
