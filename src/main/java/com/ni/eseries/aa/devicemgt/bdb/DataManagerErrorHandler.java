package com.ni.eseries.aa.devicemgt.bdb;

/**
 * Implementations return the converted unchecked exception so the calling code can throw it.
 */
public interface DataManagerErrorHandler {

    /**
     * Used to convert an exception to a runtime exception.
     * @param e The exception to handle
     * @param triggeringClass The class that triggered the exception
     * @return A runtime exception to throw
     */
    RuntimeException handleException(Exception e, Class triggeringClass) throws RuntimeException;

}
