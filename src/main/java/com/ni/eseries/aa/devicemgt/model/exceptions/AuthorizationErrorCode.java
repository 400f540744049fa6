package com.ni.eseries.aa.devicemgt.model.exceptions;

import java.net.HttpURLConnection;

/**
 * Error codes for authorization failures
 *
 */
public enum AuthorizationErrorCode implements ErrorCode {

    /**
     * All constants share the single 403 status below. A constant needing another status would
     * need its own field, as DatabaseErrorCode has.
     */
    unauthorized,

    /**
     * The user has failed too many times an incorrect credentials are supplied
     * and will not be unlocked until the root admin unlocks them.
     */
    lockout,

    /**
     * The number of messages in the audit log has exceeded the maximum allowed.
     */
    auditLogFull,


    samlAssertionExpired,

    xsrfTokenInvalid;

    /**
     * A failed authorization results in 403 Forbidden
     * @return an HTTP status code of 403
     */
    @Override
    public int getStatusCode()
    {
        return HttpURLConnection.HTTP_FORBIDDEN;
    }

}
