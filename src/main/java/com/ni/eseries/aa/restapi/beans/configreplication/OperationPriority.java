package com.ni.eseries.aa.restapi.beans.configreplication;

/**
 * Defines priorities of volume operation types (background or critical)
 */
public enum OperationPriority {
    /**
     * After defaultPriority the values run from highest to lowest, so the ordinal order follows
     * that ranking.
     */
    defaultPriority, // defaults to mixed and is used when the array is already in production
    highest,
    high,
    medium, // default when pool created or volume created
    low,
    lowest
}
