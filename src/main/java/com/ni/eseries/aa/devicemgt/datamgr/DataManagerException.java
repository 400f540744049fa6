/*
 * Wraps a cause as a SanModelException tagged with the device-manager API error code and the
 * database error type.
 */
package com.ni.eseries.aa.devicemgt.datamgr;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;

public class DataManagerException extends SanModelException {

    public DataManagerException(Throwable cause) {
        // The cause's message is read first, so a null cause fails here.
        super(cause.getMessage(), cause, ApiErrorCodeType.devicemgrerror, ExceptionTypes
                .databaseError.name());
    }

}
