package com.ni.eseries.aa.devicemgt;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interface defines the methods needed to provide and expose the management bean management methods necessary to register and
 * unregister any implementing class.
 *
 */
public interface MBean {
    static final Logger LOG = LoggerFactory.getLogger(MBean.class);

    /**
     * Unregisters any previously registered MBean named after this class's simple name. Errors are ignored.
     */
    default void deinitMBean() {
        try {
            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // The name comes from the runtime class's simple name, so classes with the same simple
            // name in different packages share one MBean name.
            ObjectName name = new ObjectName("com.ni.eseries:type=" + getClass().getSimpleName());
            server.unregisterMBean(name);
        } catch (Throwable t) {
            // Not logged; the class may never have been registered
        }
    }

    /**
     * Registers an MBean named after this class's simple name, replacing any previous registration.
     */
    default void initMBean() {
        try {
            final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                ObjectName name = new ObjectName("com.ni.eseries:type=" + getClass().getSimpleName());
                try {
                    // Removing any earlier registration first lets a repeated initMBean replace it
                    // instead of failing because the name is already registered.
                    server.unregisterMBean(name);
                } catch (Throwable t) {
                    // Not previously registered; nothing to remove
                }

                // Failure here is logged at info level and not rethrown, so callers continue
                // without MBean integration.
                server.registerMBean(this, name);
            } catch (Throwable t) {
                LOG.info("Unable register Storage Device  MBean", t); // continue without MBean integration
            }
        } catch (Throwable t) {
            // This outer handler covers a failure to obtain the platform MBean server.
            LOG.info("Unable register Device Mgr MBean", t); // continue without MBean integration
        }
    }
}
