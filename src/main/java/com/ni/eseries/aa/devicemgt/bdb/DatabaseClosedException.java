/*
 * Unchecked exception that carries a message and a cause, so DatabaseManager methods can throw it
 * undeclared.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseClosedException extends RuntimeException {
    public static final Logger LOG = LoggerFactory.getLogger(DatabaseClosedException.class);

    public DatabaseClosedException(String msg, Throwable t) {
        super(msg, t);
    }
}
