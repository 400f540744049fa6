package com.ni.eseries.aa.devicemgt.model.exceptions;

import java.net.HttpURLConnection;

/**
 * These error codes represent various database failures, most of which are
 * internally caused and should never be seen by the end user.
 *
 */
public enum DatabaseErrorCode implements ErrorCode {
    unknownFailure,

    startupFailure,

    diskLimitExceeded(503),

    writeFailure(503),

    lockTimeout(503),

    serializationFailure,
    deserializationFailure;

    private final int statusCode;

    /**
     * Codes declared without an argument report 500. Only diskLimitExceeded, writeFailure and
     * lockTimeout report 503.
     */
    DatabaseErrorCode() {
        statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    DatabaseErrorCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }
}
