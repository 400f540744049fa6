/*
 * Names the transport of an ESM port link, as returned by getType.
 */
package com.ni.eseries.aa.devicemgt.model;

public enum EsmPortConnectionType {
    sas,
    fibre
}
