/*
 * Lazily creates and caches a single LdapConfigChangeService. When the device manager reports
 * itself as not embedded, it creates a proxy implementation; otherwise it creates an embedded one
 * bound to device "1". While no device manager exists it returns null and retries on later calls.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

/**
 * A way to create proxy service or embedded service
 */
public class LdapConfigFactory {

    private static LdapConfigChangeService SERVICE = null;

    public static LdapConfigChangeService getService() throws SanModelException {
        DeviceManager manager = null;
        manager = DeviceManagerFactory.getInstance().getDeviceManager();
        // Once SERVICE is set it is returned unchanged, even if the device manager later changes.
        if (SERVICE == null && manager != null){
            System.out.println("Setting up config change service");
            if(!manager.isEmbedded()){
                SERVICE = new ProxyLdapConfigChangeService();
            }
            else {
                StorageDevice device = manager.getDevice("1");
                System.out.println("WWN:  "+device.getWWN());
                SERVICE = new EmbeddedLdapConfigChangeService(device);
            }
        }
        return SERVICE;
    }
}
