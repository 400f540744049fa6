package com.ni.eseries.aa.symbolproxy;

/**
 * Hook invoked to process an intercepted SYMbol call.
 */
public interface MswInterceptSymbolCall {
    /**
     * Receives the intercepted request; returns nothing, so any effect goes through req.
     */
    void processCall(ApiRequest req);
}
