package com.ni.eseries.aa.restapi.beans.configreplication;

/**
 * Defines security types of drive groups
 */
public enum DriveGroupSecurityType {
    /**
     * The constant names are the exposed values, so keep this lowercase spelling.
     */
    none, // drive group can not be used with volumes that require security
    capable, // drive group can be used with volumes that require security
    enabled // security type can not be changed
}
