/*
 * Lazily creates one shared settings service and caches it. On the first call it picks the
 * embedded or proxy implementation from the device manager's isEmbedded flag. Synchronization
 * keeps concurrent first calls from creating two services.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.annotations.VisibleForTesting;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

public class SettingsServiceFactory {

    private static AbstractSettingsService service;
    public static synchronized AbstractSettingsService getService() throws SanModelException{
        if (service==null) {
            DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
            if (mgr.isEmbedded()) {
                service = new EmbeddedSettingsService();
            } else {
                service = new ProxySettingsService();
            }
        }

        return service;
    }

    @VisibleForTesting
    synchronized static void teardown() {
        service = null;
    }

}
