/*
 * Declares starting a support data retrieval and querying a retrieval's status by its numeric
 * request id.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.restapi.beans.SupportDataRequest;

import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

public interface SupportDataImpl {
    public Response beginRetrieval(SupportDataRequest data) throws Exception;

    public Response retrieveStatus(@PathParam("requestId") Long requestId) throws Throwable;
}
