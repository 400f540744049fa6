/*
 * A checked base class whose subclasses convert themselves into a UserVisibleException through
 * propagate.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

public abstract class RecoverableException extends Exception {
    public abstract UserVisibleException propagate() throws UserVisibleException;
}
