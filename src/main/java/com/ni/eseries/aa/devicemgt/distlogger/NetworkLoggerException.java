/*
 * Checked exception wrapping the underlying failure; its message is taken from the cause.
 */
package com.ni.eseries.aa.devicemgt.distlogger;

/**
 * The stored network log records could not be read.
 */
public class NetworkLoggerException extends Exception {

    public NetworkLoggerException(Throwable cause) {
        super(cause);
    }
}
