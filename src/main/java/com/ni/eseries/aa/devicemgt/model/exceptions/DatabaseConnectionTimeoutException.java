/*
 * A recoverable timeout whose propagate always throws a UserVisibleException of type
 * databaseConnectionTimeout that wraps this exception.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

public class DatabaseConnectionTimeoutException extends RecoverableException {
    @Override
    public UserVisibleException propagate() throws UserVisibleException {
        throw new UserVisibleException(ExceptionTypes.databaseConnectionTimeout, this);
    }
}
