/*
 * This catch-all JAX-RS mapper turns any Throwable into an HTTP response, usually with a
 * CallResponse JSON body. toResponse picks the client locale from the injected request, falling
 * back to US, then walks an instanceof chain. The first matching branch wins, so an exception that
 * fits several types is handled by the earliest one. Most failures map to 422 with an
 * invalid-parameter or unexpected-error body; startup failures map to 503, database failures to
 * DatabaseError responses, and JSON parse failures to 400. Exceptions with their own more specific
 * mappers normally go there instead.
 */
package com.ni.eseries.aa.restapi.providers.exceptions;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.google.common.base.MoreObjects;
import com.ni.eseries.aa.devicemgt.bdb.EntitySerializationException;
import com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseError;
import com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseErrorCode;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.model.exceptions.ServerError;
import com.ni.eseries.aa.devicemgt.model.exceptions.ServiceStartupException;
import com.ni.eseries.aa.devicemgt.model.exceptions.UserVisibleException;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.DiskLimitException;
import com.sleepycat.je.EnvironmentFailureException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps any exception thrown while processing a request to a response.
 *
 */
@Provider
public class ExceptionHandler implements ExceptionMapper<Throwable> {

    private static final Logger LOG = LoggerFactory.getLogger(ExceptionHandler.class);

    /**
     * This is set only by the constructor and is used for the locale, the log context and the URI.
     */
    private HttpServletRequest request;

    @Context
    private ResourceInfo resourceInfo;

    public ExceptionHandler(@Context HttpServletRequest req) {
        request = req;
    }

    @Override
    public Response toResponse(Throwable e) {
        Locale clientLocale;
        // Null if no request context
        if (request != null) {
            // A request that carries no locale also falls back to US.
            clientLocale = MoreObjects.firstNonNull(request.getLocale(), Locale.US);
        } else {
            clientLocale = Locale.US;
        }

        Response ret;
        if (e instanceof InvalidParameterException) {
            InvalidParameterException ipe = (InvalidParameterException) e;
            if (request != null) {
                // The log key is the method, a colon, then the request URI, e.g. "POST:" followed
                // by the path.
                String resource = String.format("%s:%s", request.getMethod(), request.getRequestURI());
                LOG.error("Invalid parameter in request {}. Invalid fields: {}", resource,
                          ipe.getInvalidFieldsIfKnown(), ipe);
            }

            CallResponse callResponse = new CallResponse();
            callResponse.setErrorMessage(SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror,
                                                                          ExceptionTypes.invalidParameter.name(), clientLocale));
            callResponse.setRetcode(ExceptionTypes.invalidParameter.toString());
            callResponse.setLocalizedMessage(callResponse.getErrorMessage());
            callResponse.setDeveloperMessage(ipe.getMessage());
            callResponse.setInvalidFieldsIfKnown(ipe.getInvalidFieldsIfKnown());
            callResponse.setCodeType(ApiErrorCodeType.devicemgrerror);

            // This sends 422 Unprocessable Entity with the developer message and the invalid-field
            // list.
            Response.ResponseBuilder resp = Response.status(422);
            ret = resp.entity(callResponse).build();
        } else if (e instanceof ServiceStartupException) {
            LOG.error("A required service failed to start!", e);
            // The original cause is only logged; the client gets a generic serviceNotFound body
            // with 503.
            SanModelException deferred = SanModelException.mkDevlibException(ExceptionTypes.serviceNotFound,
                                                                             null);
            CallResponse response = SanModelException.mkCallResponse(deferred, clientLocale);
            ret = Response.status(Response.Status.SERVICE_UNAVAILABLE).entity(response).build();
        } else if (e instanceof WebApplicationException) {
            LOG.error("Exception in resource.", e);
            WebApplicationException wae = (WebApplicationException) e;
            // The exception's own response is returned unchanged, keeping its status and entity.
            ret = wae.getResponse();
        } else if (e instanceof EntitySerializationException) {
            LOG.error("Exception in resource.", e);
            // A new WebApplicationException wraps the message and cause only so its default
            // response can be taken, which is a 500 with no entity.
            ret = new WebApplicationException(e.getMessage(), e.getCause()).getResponse();
        } else if (e instanceof UserVisibleException) {
            UserVisibleException uve = (UserVisibleException) e;
            // This is not logged; the exception builds its own localized body, sent with 422.
            ret = Response.status(422).entity(uve.makeCallResponse(clientLocale))
                    .build();
        } else if (e instanceof ServerError) {
            ServerError se = (ServerError) e;
            LOG.warn("Caught unexpected ServerError: ", e);
            ret = se.getResponse(clientLocale);
        } else if (e instanceof DatabaseException) {
            // The disk-limit and environment-failure subtypes are tested before the general case.
            // Environment failures pass only a message with the reason, while the other two keep
            // the exception as cause.
            if (e instanceof DiskLimitException) {
                ret = new DatabaseError(DatabaseErrorCode.diskLimitExceeded, e).getResponse(clientLocale);
            } else if (e instanceof EnvironmentFailureException) {
                String message = "Caught unexpected Database EnvironmentFailureException. Reason: "
                        + ((EnvironmentFailureException) e).getReason();
                LOG.error(message);
                ret = new DatabaseError(DatabaseErrorCode.startupFailure, message, null).getResponse(clientLocale);
            } else {
                ret = new DatabaseError(DatabaseErrorCode.unknownFailure, e).getResponse(clientLocale);
            }
        } else if (e instanceof JsonMappingException) {
            LOG.error("We could not process the provided JSON body.", e);
            JsonMappingException mappingException = (JsonMappingException) e;

            // Collect the invalid parameters affected by Jackson.
            List<String> parameters = new ArrayList<>();
            List<JsonMappingException.Reference> references = mappingException.getPath();

            if (references != null) {
                for (JsonMappingException.Reference ref : references) {
                    if (ref != null && ref.getFieldName() != null) {
                        parameters.add(ref.getFieldName());
                    }
                }

                // The rejected input value is added after the field names, so "abc" sent for size
                // yields [..., "size", "abc"].
                if (mappingException instanceof InvalidFormatException) {
                    InvalidFormatException ife = (InvalidFormatException) mappingException;
                    if (ife.getValue() != null) {
                        parameters.add(ife.getValue().toString());
                    }
                }
            }

            CallResponse callResponse = new CallResponse();

            Locale locale;
            if (request != null) {
                locale = request.getLocale();
            } else {
                locale = Locale.US;
            }

            callResponse.setErrorMessage(SanModelException.getErrorString(ApiErrorCodeType.devicemgrerror,
                                                                          ExceptionTypes.invalidParameter.name(), locale));
            callResponse.setLocalizedMessage(callResponse.getErrorMessage());
            callResponse.setRetcode(ExceptionTypes.invalidParameter.name());
            callResponse.setInvalidFieldsIfKnown(parameters);
            callResponse.setCodeType(ApiErrorCodeType.devicemgrerror);

            Response.ResponseBuilder resp = Response.status(422);
            ret = resp.entity(callResponse).build();
        } else {
            // Something else. We still want the nice JSON blob, but the message probably doesn't mean anything to a
            // customer (but should be logged)
            String clientURI;
            // The URI is used only for the log line; an absent URI becomes empty.
            if (request != null) {
                clientURI = MoreObjects.firstNonNull(request.getRequestURI(), "");
            } else {
                clientURI = "";
            }
            LOG.info("Caught an unexpected exception processing a request on resource: {}", clientURI, e);
            // This is tested here rather than in the chain above, so it is first logged at info
            // like other unexpected exceptions.
            if (e instanceof JsonParseException) {
                // JSON parse exceptions should cause an HTTP 400
                WebApplicationException x = new WebApplicationException(Response.Status.BAD_REQUEST);
                ret = x.getResponse();
            } else {
                // Everything else gets 422 with the raw exception message as both error and
                // localized message, and retcode unexpectedError.
                Response.ResponseBuilder status = Response.status(422);
                CallResponse callResponse = new CallResponse();
                callResponse.setErrorMessage(e.getMessage());
                callResponse.setLocalizedMessage(e.getMessage());
                callResponse.setCodeType(ApiErrorCodeType.devicemgrerror);
                callResponse.setRetcode(ExceptionTypes.unexpectedError.name());

                status.entity(callResponse);
                ret = status.build();
            }
        }

        return ret;
    }

}
