/*
 * Wraps an AuthorizationErrorCode as a ServerError in the authorization category and names its own
 * message bundle. Each shorter constructor delegates to the three-argument one, passing null for
 * whichever of the message or cause it omits.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an Authorization Exception
 *
 */
public class AuthorizationError extends ServerError
{
    public static final Logger LOG = LoggerFactory.getLogger(AuthorizationError.class);

    public AuthorizationError(AuthorizationErrorCode errorCode, String message, Throwable cause) {
        super(ErrorCategory.authorization, errorCode, message, cause);
    }


    public AuthorizationError(AuthorizationErrorCode errorCode, String developerMessage) {
        this(errorCode, developerMessage, null);
    }

    public AuthorizationError(AuthorizationErrorCode errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    public AuthorizationError(AuthorizationErrorCode errorCode) {
        this(errorCode, null, null);
    }

    @Override
    protected String getResourceBundleLocation() {
        // A dotted resource bundle base name, so moving or renaming the strings file means
        // changing this text too.
        return "com.ni.eseries.aa.devicemgt.model.exceptions.AuthorizationErrorStrings";
    }
}
