/*
 * Skips all recovery: unchecked exceptions are rethrown unchanged, and checked ones yield null.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.base.Throwables;

public class DataManagerErrorHandlerStub implements DataManagerErrorHandler
{
    @Override
    public RuntimeException handleException(Exception e, Class valueClass) throws RuntimeException
    {
        Throwables.throwIfUnchecked(e);
        return null;
    }
}
