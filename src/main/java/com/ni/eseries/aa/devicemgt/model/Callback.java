/*
 * Reports an operation's outcome: success with no value, or the failing exception.
 */
package com.ni.eseries.aa.devicemgt.model;

public interface Callback {
    void onSuccess();
    void onError(Exception error);
}
