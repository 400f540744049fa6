/*
 * Wraps a DatabaseErrorCode as a ServerError in the database category, with or without a message,
 * and names its own strings bundle for message lookup.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Represents a database failure response
 *
 */
public class DatabaseError extends ServerError {

    public DatabaseError(DatabaseErrorCode errorCode, String message, Throwable cause) {
        super(ErrorCategory.database, errorCode, message, cause);
    }

    public DatabaseError(DatabaseErrorCode errorCode, Throwable cause) {
        super(ErrorCategory.database, errorCode, cause);
    }

    @Override
    protected String getResourceBundleLocation() {
        return "com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseErrorStrings";
    }
}
