/*
 * Request bean with a single enableTunnel flag, false unless set, read through a get-prefixed
 * getter.
 */
package com.ni.eseries.aa.restapiinternal.beans;

/**
 * Current values for 'symrpc-config' URLs.
 */
public class SymbolRpcTunnelConfigRequest {
    private boolean enableTunnel;

    public boolean getEnableTunnel() {
        return enableTunnel;
    }

    public void setEnableTunnel(boolean enableTunnel) {
        this.enableTunnel = enableTunnel;
    }
}
