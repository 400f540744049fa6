/*
 * Holds a single embedded syslog service, created on first request and then returned to every
 * caller.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

/**
 * Lazily builds the one syslog service of the embedded controller, bound to device "1".
 */
public class SyslogFactory {

    /**
     * Read and written only inside the synchronized getService, so concurrent first calls build
     * one service.
     */
    private static EmbeddedSyslogService service = null;

    public static synchronized EmbeddedSyslogService getService() throws SanModelException {
        if (service == null) {
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

            // Syslog forwarding is only offered by the embedded web server; nothing is cached
            // otherwise.
            if (deviceManager == null || !deviceManager.isEmbedded()) {
                // The cache stays null on this path, so every call rechecks the device manager.
                throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
            }

            // The first successful call fixes the device; later calls get this same instance
            // whatever the manager holds then.
            service = new EmbeddedSyslogService(deviceManager.getDevice("1"));
        }
        return service;
    }
}
