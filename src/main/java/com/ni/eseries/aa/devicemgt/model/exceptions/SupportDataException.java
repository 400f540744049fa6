package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Exceptions related to supportData operations.
 *
 */
public class SupportDataException extends Exception {
    /** Type of the exception */
    private ExceptionTypes exceptionType;

    /**
     * Constructs a SupportDataException with the specified Exception information.
     * @param exceptionType 
     * @param message The details of the exception
     */
    public SupportDataException(final ExceptionTypes exceptionType, final String message) {
        super(message);
        // exceptionType is stored as given, null included. getMessage returns the passed text, not
        // a string looked up for the type.
        this.exceptionType = exceptionType;
    }

    /**
     * Constructs a SupportDataException with the specified Exception information.
     * @param exceptionType 
     * @param message The details of the exception
     * @param cause Cause of the exception
     */
    public SupportDataException(final ExceptionTypes exceptionType, final String message, final Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    /**
     * Gets the exception type
     * @return
     */
    public ExceptionTypes getExceptionType() {
        return exceptionType;
    }
}
