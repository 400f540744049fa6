/*
 * Normalizes any throwable to a SanModelException: it returns the throwable itself or its direct
 * cause when that is one. Otherwise it wraps the throwable as unexpectedError, and null gives
 * unexpectedError with no cause.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import com.google.common.base.Function;

import javax.annotation.Nullable;

public class SanModelExceptionMapper implements Function<Throwable, SanModelException> {
    @Override
    public SanModelException apply(@Nullable Throwable from) {
        if (from != null) {
            if (from instanceof SanModelException) {
                return (SanModelException) from;
            } else {
                if (from.getCause() instanceof SanModelException) {
                    return (SanModelException) from.getCause();
                }
            }
        }
        return SanModelException.mkDevlibException(ExceptionTypes.unexpectedError, from);
    }
}
