/*
 * Response bean with one tunnelEnabled flag, false unless set, exposed through a get-prefixed
 * getter.
 */
package com.ni.eseries.aa.restapiinternal.beans;

public class SymbolRpcTunnelConfigResponse {
    private boolean tunnelEnabled;

    public boolean getTunnelEnabled() {
        return tunnelEnabled;
    }

    public void setTunnelEnabled(boolean tunnelEnabled) {
        this.tunnelEnabled = tunnelEnabled;
    }
}
