/*
 * Checked exception for a failed PAC proxy lookup or a failed connection through the chosen proxy;
 * both message and cause may be null.
 */
package com.ni.eseries.aa.devicemgt.asup;

import javax.annotation.Nullable;

/**
 * A proxy could not be resolved from a PAC file or could not be used to reach the upload server.
 */
public class ProxyAutoConfigException extends Exception {

    public ProxyAutoConfigException(@Nullable String message) {
        super(message);
    }

    public ProxyAutoConfigException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
