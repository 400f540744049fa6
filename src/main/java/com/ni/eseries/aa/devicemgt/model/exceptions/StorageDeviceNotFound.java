/*
 * Checked exception for a storage device that can't be found; translate wraps it, as the cause, in
 * an objectNotFound SanModelException whose message is the US devicemgr text.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

public class StorageDeviceNotFound extends Exception {
    public StorageDeviceNotFound() {
        super();
    }

    public StorageDeviceNotFound(String message) {
        super(message);
    }

    public StorageDeviceNotFound(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageDeviceNotFound(Throwable cause) {
        super(cause);
    }

    public SanModelException translate() {
        return SanModelException.mkDevlibException(ExceptionTypes.objectNotFound, this);
    }
}
