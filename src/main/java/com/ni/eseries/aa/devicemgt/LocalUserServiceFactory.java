package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;

/**
 * Creates and returns a singleton instance of the local user service.
 *
 */
public class LocalUserServiceFactory {
    private static LocalUserService SERVICE;

    /**
     * @return The appropriate implementation based on state (proxied or embedded).
     */
    public static LocalUserService getService() {
        final DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
        // Created once and cached. While no device manager exists this returns null, and creation
        // is retried on the next call.
        if (SERVICE == null && manager != null) {
            if (!manager.isEmbedded()) {
                SERVICE = new ProxyLocalUserService();
            } else {
                // The embedded service is bound to the device with id "1".
                StorageDevice device = manager.getDevice("1");
                SERVICE = new EmbeddedLocalUserService(device);
            }
        }

        return SERVICE;
    }
}
