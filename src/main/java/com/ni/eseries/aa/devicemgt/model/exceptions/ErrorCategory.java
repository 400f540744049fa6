package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Each ServerError subclass shown fixes its own category: authorization, database or provisioning.
 */
public enum ErrorCategory {
    /**
     * Used for any error that doesn't fit into a more specific category. Represents a developer programming error and
     * not specific to a particular operation
     */
    general,

    /**
     * Database persistence layer errors
     */
    database,

    /**
     * Authorization failures
     */
    authorization,

    /**
     * Symbol request failures
     */
    symbol,

    /**
     * Provisioning operation
     */
    provisioning
}
