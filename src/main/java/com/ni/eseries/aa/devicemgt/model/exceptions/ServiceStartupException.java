/*
 * Declares no constructors, so it is thrown without a message or cause.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * A service the request needs did not start. ExceptionHandler answers it with 503 Service
 * Unavailable.
 */
public class ServiceStartupException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
