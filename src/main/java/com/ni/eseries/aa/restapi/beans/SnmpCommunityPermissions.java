package com.ni.eseries.aa.restapi.beans;

/**
 * Permissions that can be set on an SNMP community
 */
public enum SnmpCommunityPermissions {
    /**
     * The constant names are the values clients send and receive, so renaming one changes the API.
     */
    unknown, readOnly, readWrite;
}
