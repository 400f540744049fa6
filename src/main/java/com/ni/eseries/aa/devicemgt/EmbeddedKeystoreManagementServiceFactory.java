/*
 * Lazily builds one shared EmbeddedKeystoreManagementService for device "1", only when the device
 * manager reports an embedded setup.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

public class EmbeddedKeystoreManagementServiceFactory {

    /**
     * Set by the first successful call and returned by every later one; it stays null after a
     * failed call, so the embedded check repeats.
     */
    private static EmbeddedKeystoreManagementService embeddedKeystoreManagementService = null;

    public static synchronized EmbeddedKeystoreManagementService getEmbeddedKeystoreManagementService() throws SanModelException {
        if (embeddedKeystoreManagementService == null) {
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

            if (!deviceManager.isEmbedded()) {
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
            }

            StorageDevice device = deviceManager.getDevice("1");
            // Construction registers message listeners; building only here, under the class lock,
            // keeps them to one set.
            embeddedKeystoreManagementService = new EmbeddedKeystoreManagementService(device);
        }

        return embeddedKeystoreManagementService;
    }
}
