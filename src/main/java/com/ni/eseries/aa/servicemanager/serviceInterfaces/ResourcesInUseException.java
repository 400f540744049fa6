/*
 * Checked exception declared by the CLI service contract's parse and execute calls; its four
 * constructors mirror those of Exception.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

public class ResourcesInUseException extends Exception {

    public ResourcesInUseException() {
    }

    public ResourcesInUseException(String message) {
        super(message);
    }

    public ResourcesInUseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourcesInUseException(Throwable cause) {
        super(cause);
    }
}
