package com.ni.eseries.aa.symbolproxy.mswhandlers;

import com.ni.eseries.aa.symbolproxy.ApiRequest;
import com.ni.eseries.aa.symbolproxy.MswInterceptSymbolCall;

/**
 * Handler for intercepted calls; currently does nothing.
 */
public class CfwLoader implements MswInterceptSymbolCall {

    /**
     * Empty body: the request is left exactly as received.
     */
    @Override
    public void processCall(ApiRequest req) {
    }

}
