/*
 * Abstract unchecked error that renders itself as a JAX-RS Response. A locale is taken from the
 * argument, servlet request or request context, falling back to US. The description is read from
 * the subclass's bundle under the error code's name, and the status comes from the error code. The
 * entity is a ServerErrorResponse whose developer message is the message given at construction.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import com.google.common.base.MoreObjects;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServerError extends RuntimeException {
    public static final Logger LOG = LoggerFactory.getLogger(ServerError.class);

    private final ErrorCategory category;
    private final ErrorCode errorCode;
    private final String message;
    private Response response;

    ServerError(ErrorCategory category, ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.category = category;
        this.errorCode = errorCode;
        this.message = message;
    }

    ServerError(ErrorCategory category, ErrorCode errorCode, Throwable cause) {
        // Passes a null message, so the response built later carries a null developer message.
        this(category, errorCode, null, cause);
    }

    public Response getResponse(@Nullable Locale userLocale) {
        Locale locale = MoreObjects.firstNonNull(userLocale, Locale.US);
        // Nothing is caught here, so a missing bundle or a missing key raises
        // MissingResourceException from ResourceBundle to the caller.
        String description = getResourceBundle(locale).getString(errorCode.name());
        return Response.status(errorCode.getStatusCode())
                .entity(new ServerErrorResponse(category, errorCode, description, this.message)).build();
    }

    public Response getResponse(@Nullable HttpServletRequest request) {
        Locale locale;
        if (request != null) {
            locale = request.getLocale();
        } else {
            locale = Locale.US;
        }
        return getResponse(locale);
    }

    public Response getResponse(@Nullable ContainerRequestContext requestContext) {
        Locale locale;
        if (requestContext != null) {
            // getLanguage gives null when the request has no Content-Language header;
            // getResponse(Locale) then falls back to US.
            locale = requestContext.getLanguage();
        } else {
            locale = Locale.US;
        }
        return getResponse(locale);
    }

    abstract String getResourceBundleLocation();

    public final ResourceBundle getResourceBundle(Locale locale) {
        return ResourceBundle.getBundle(getResourceBundleLocation(), locale);
    }
}
