package com.ni.eseries.aa.restapi.beans.configreplication;

/**
 * Defines the supported T10 protection types
 */
public enum T10ProtectionType {
    /**
     * The constant names are the exposed values, so keep this lowercase spelling.
     */
    none,
    type1,
    type2,
    type3
}
