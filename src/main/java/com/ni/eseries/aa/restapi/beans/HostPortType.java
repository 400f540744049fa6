/*
 * Lists host port interface kinds, with Other as the catch-all.
 */
package com.ni.eseries.aa.restapi.beans;

public enum HostPortType {
    iSCSI, FibreChannel, sas, IB, Other
}
