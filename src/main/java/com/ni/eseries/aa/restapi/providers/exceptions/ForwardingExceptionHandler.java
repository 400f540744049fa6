/*
 * JAX-RS chooses this mapper over the Throwable catch-all for ForwardingException, so the stored
 * response reaches the client unchanged and nothing is logged.
 */
package com.ni.eseries.aa.restapi.providers.exceptions;

import com.ni.eseries.aa.devicemgt.model.exceptions.ForwardingException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Returns the response carried by a ForwardingException.
 *
 */
@Provider
public class ForwardingExceptionHandler implements ExceptionMapper<ForwardingException> {
    @Override
    public Response toResponse(ForwardingException e) {
        return e.getResponse();
    }
}
