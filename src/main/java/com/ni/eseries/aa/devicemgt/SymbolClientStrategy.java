package com.ni.eseries.aa.devicemgt;

/**
 * How a StorageDevice reaches its controllers for SYMbol calls. The constant names are read from
 * the devicemgt.symbolclientstrategy property with valueOf.
 */
public enum SymbolClientStrategy {
    /** Only the RPC port is used. */
    rpcOnly,
    /** Only the HTTPS tunnel is used. */
    httpsOnly,
    /** The HTTPS tunnel is used while the array supports it, RPC otherwise. */
    httpsPreferred
}
