/*
 * Logs when all services of a Guava ServiceManager have started or stopped. Once all have started,
 * and only if debug logging is on, it also logs the startup duration of each service, read from
 * the manager given at construction.
 */
package com.ni.eseries.aa.devicemgt.devicemgt.service;

import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagerListener extends ServiceManager.Listener
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ServiceManagerListener.class);

    /**
     * This should be the manager this listener is registered on; otherwise healthy() reports the
     * startup times of another manager's services.
     */
    private final ServiceManager serviceManager;

    public ServiceManagerListener (ServiceManager serviceManager)
    {
        this.serviceManager = serviceManager;
    }

    @Override
    public void stopped ()
    {
        super.stopped();
        LOGGER.info("All services have been successfully stopped.");
    }

    @Override
    public void healthy ()
    {
        super.healthy();
        LOGGER.info("All services have successfully started.");

        // Output startup time information if debug logging is enabled.
        if (LOGGER.isDebugEnabled())
        {
            // Guava reports startupTimes in milliseconds; getName() gives the fully qualified
            // class name, unlike the simple name that ServiceListener logs.
            for (Map.Entry<Service, Long> startupTime :
                 serviceManager.startupTimes().entrySet())
                LOGGER.debug("Startup time for service: "
                                     + startupTime.getKey().getClass().getName() + " "
                                     + startupTime.getValue() + "ms.");
        }
    }
}
