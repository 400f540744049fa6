/*
 * Hands out one shared access banner management service. It is created on first request from the
 * device manager's device "1", and only when that manager reports an embedded system. Otherwise
 * every call throws a service-not-found exception and nothing is cached.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

/**
 * Factory to create a concrete embedded access banner management service
 */
public class AccessBannerManagementServiceFactory {

    /**
     * Stays null until the first successful call; after that the same instance is returned for the
     * life of the class.
     */
    private static AccessBannerManagementInterface accessBannerManagementService = null;

    /**
     * Only available on embedded devices.
     * @return AccessBannerManagementService
     * @throws SanModelException
     */
    public static synchronized AccessBannerManagementInterface getAccessBannerService() throws SanModelException {
        if (null == accessBannerManagementService) {
            final DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            if (deviceManager.isEmbedded()) {
                final StorageDevice device = deviceManager.getDevice("1");
                accessBannerManagementService = new EmbeddedAccessBannerManagementService(device);
            } else {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
            }
        }
        return accessBannerManagementService;
    }
}
