/*
 * Contract for responses carrying a numeric request ID, readable and settable.
 */
package com.ni.eseries.aa.devicemgt.model;

public interface AsyncResponse {
    long getRequestId();
    void setRequestId(long requestId);
}
