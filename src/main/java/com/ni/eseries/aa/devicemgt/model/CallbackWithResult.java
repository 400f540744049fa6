/*
 * Reports an operation's outcome: success carrying a T value, or the failing exception.
 */
package com.ni.eseries.aa.devicemgt.model;

public interface CallbackWithResult<T> {
    void onSuccess(T value);
    void onError(Exception error);
}
