/*
 * Logs each lifecycle transition of one Guava service at info level, tagged with the service's
 * class name. Every callback calls the superclass method first and then logs, so the listener adds
 * logging without changing how the transition is handled.
 */
package com.ni.eseries.aa.devicemgt.devicemgt.service;

import com.google.common.util.concurrent.Service;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Logs state changes for individual services.
public class ServiceListener extends Service.Listener
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ServiceListener.class);
    private final String serviceName;

    public ServiceListener (@Nonnull Service service)
    {
        // The name is captured once, when the listener is built; an anonymous service class yields
        // an empty simple name.
        serviceName = service.getClass().getSimpleName();
    }

    @Override
    public void starting()
    {
        super.starting();
        LOGGER.info("Service " + serviceName + " is starting.");
    }

    @Override
    public void running()
    {
        super.running();
        LOGGER.info("Service " + serviceName + " is now running.");
    }

    @Override
    public void stopping(Service.State from)
    {
        super.stopping(from);
        // The message is built from the previous state and the constant STOPPING, so it reads
        // "from RUNNING to STOPPING".
        LOGGER.info("Service " + serviceName + " is transitioning from "
                + from.name() + " to " + Service.State.STOPPING + ".");
    }

    @Override
    public void terminated(Service.State from)
    {
        super.terminated(from);
        LOGGER.info("Service " + serviceName + " is transitioning from "
                + from.name() + " to " + Service.State.TERMINATED + ".");
    }

    @Override
    public void failed(Service.State from, Throwable failure)
    {
        super.failed(from, failure);
        // The failure is passed as the last argument so that SLF4J prints its stack trace, even
        // though the level is info.
        LOGGER.info("Service " + serviceName + " has transitioned from "
                + from.name() + " to " + Service.State.FAILED + ".", failure);
    }
}
