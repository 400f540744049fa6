package com.ni.eseries.aa.devicemgt.model.asup;

/**
 * Unlike the sibling AutoSupport enums, this one has no numeric code, so only the constant names
 * identify a value.
 */
public enum AutoSupportOperationType {

    /**
     * Collect the data only
     */
    collect,
    
    /**
     * Collect the data and dispatch it
     */
    collectAndDispatch;
}
