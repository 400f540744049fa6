/*
 * Lazily supplies one shared LockoutService, an EmbeddedLockoutService when
 * CommonFunctions.isEmbedded() is true, and otherwise null.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.CommonFunctions;

import javax.annotation.Nullable;

@Nullable
public class LockoutServiceFactory {
    private static LockoutService SERVICE = null;

    @Nullable
    public static synchronized LockoutService getLockoutService() {
        // A null result is never cached, so isEmbedded is checked again on every call until a
        // service exists.
        if (SERVICE != null) {
            return SERVICE;
        }

        if (CommonFunctions.isEmbedded()) {
            SERVICE = new EmbeddedLockoutService();
        } else {
            SERVICE = null;
        }

        return SERVICE;
    }
}
