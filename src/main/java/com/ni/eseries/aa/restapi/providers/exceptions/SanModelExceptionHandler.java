/*
 * Turns a SanModelException into a response whose body comes from SanModelException.mkCallResponse
 * in the client locale and whose status depends on the error type. Device-manager errors use an
 * explicit status on the exception when it has one, or else a status chosen from the error code.
 * Each call logs the exception under the logger of the resource class involved.
 */
package com.ni.eseries.aa.restapi.providers.exceptions;

import com.google.common.base.MoreObjects;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps app model exceptions to what we expect
 *
 */
@Provider
public class SanModelExceptionHandler implements ExceptionMapper<SanModelException> {
    
    private final HttpServletRequest request;

    @Context
    private ResourceInfo resourceInfo;
    
    public SanModelExceptionHandler(@Context HttpServletRequest req) {
        request = req;
    }
    
    @Override
    public Response toResponse(SanModelException sme) {
        // Logging under the resource class groups the warning with that resource's logs; this
        // handler's class is used when no resource class is known.
        Class<?> cls = (resourceInfo.getResourceClass() != null) ? resourceInfo.getResourceClass()
                : this.getClass();
        Logger LOG = LoggerFactory.getLogger(cls);
        LOG.warn("Exception caught: ", sme);
        
        Locale clientLocale;
        if (request != null) {
            // A request that carries no locale also falls back to US.
            clientLocale = MoreObjects.firstNonNull(request.getLocale(), Locale.US);
        } else {
            clientLocale = Locale.US;
        }

        CallResponse body = SanModelException.mkCallResponse(sme, clientLocale);
        Response.ResponseBuilder resp;
        
        if (ApiErrorCodeType.devicemgrerror == sme.getType()) {
            if (sme.getHttpStatus().isPresent()) {
                resp = Response.status(sme.getHttpStatus().get());
            } else {
                // Pick the HTTP status from the exception type.
                ExceptionTypes type = ExceptionTypes.valueOf(ExceptionTypes.class, sme.getCode());
                switch (type) {
                    
                    case objectNotFound: // fall through
                    case invalidReference: // fall through
                    case symbolCallNotFound:
                        resp = Response.status(Response.Status.NOT_FOUND);
                        break;
                    case requestLimitExceeded: //fall through
                    case deviceConnectionLimitExceeded:
                        resp = Response.status(429);
                        break;
                    case errorSendingRequestToAlternate:
                        resp = Response.status(502);
                        break;
                    default:
                        // All other exceptions are unprocessable entity
                        resp = Response.status(422);
                        break;
                }

            }
        } else {
            // Other error code types always map to 422, ignoring any status set on the exception.
            resp = Response.status(422);
        }
        return resp.entity(body).build();
    }
    
}
