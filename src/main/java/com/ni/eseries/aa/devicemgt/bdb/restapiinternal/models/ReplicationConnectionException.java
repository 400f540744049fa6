/*
 * Checked exception with the usual three constructors (empty, message, and message with cause)
 * plus a public static logger.
 */
package com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplicationConnectionException extends Exception {

    public final static Logger LOG = LoggerFactory.getLogger(ReplicationConnectionException.class);

    public ReplicationConnectionException() {
    }

    public ReplicationConnectionException(String message) {
        super(message);
    }

    public ReplicationConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
