package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Interface that allows typed error codes for each {@link ServerError} category
 *
 */
public interface ErrorCode {
    /**
     * HTTP status for the error, e.g. 403, 422, 500 or 503.
     */
    int getStatusCode();

    /**
     * An error code name used for localizing the message.
     * @return a string representation of this error code
     */
    String name();
}
