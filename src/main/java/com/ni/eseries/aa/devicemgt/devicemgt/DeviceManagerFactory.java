package com.ni.eseries.aa.devicemgt.devicemgt;

import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class that creates the DeviceManager.
 */
public class DeviceManagerFactory {

    /**
     * Stays null until init runs, and is never reset afterwards.
     */
    private static DeviceManagerFactory ourInstance = null;

    /**
     * Package-private and assigned only in the constructor.
     */
    DeviceManager manager;

    private static final Logger LOG = LoggerFactory.getLogger(DeviceManagerFactory.class);

    // Lock for keeping memory-heavy operations from running at the same time.
    public static final ReentrantLock bigMemoryOperationsLock = new ReentrantLock();

    /**
     * Returns the DeviceManagerFactory instance.
     *
     * @return the DeviceManagerFactory instance.
     */
    public static synchronized DeviceManagerFactory getInstance() {
        // Returns null if init has not been called. Unlike the data manager factory, it does not
        // throw.
        return ourInstance;
    }

    /**
     * Initializes the DeviceManagerFactory.
     *
     * @param properties configuration properties.
     * @throws Exception
     */
    public static synchronized void init(Properties properties) throws Exception {
        // The first call wins. Properties passed to later calls are ignored.
        if (ourInstance == null) {
            ourInstance = new DeviceManagerFactory(properties);
        }
    }

    private DeviceManagerFactory(Properties properties) throws Exception {
        // Either source of the embedded flag selects the single-device manager. Otherwise the
        // multi-device manager is built.
        boolean embedded = isEmbedded(properties);

        if (!embedded) {
            LOG.info("Running With Multi Device Manager");
            manager = new MultiDeviceManager(properties);
        } else {
            LOG.info("Running with Single Device manager");
            manager = new SAMDeviceManager(properties);
        }
    }

    /**
     * Returns the DeviceManager
     *
     * @return the DeviceManager.
     */
    public DeviceManager getDeviceManager() {
        return manager;
    }

    /**
     * Checks to see if running on embedded target.
     *
     * @param properties System environment properties to check.
     * @return <code>true</code> if running on embedded target.
     */
    public static boolean isEmbedded(Properties properties) {
        // A missing key counts as false. parseBoolean accepts only "true", ignoring case.
        String prop = properties.getProperty(DeviceManager.PROP_EMBEDDED, "false");
        boolean embeddedJndi = Boolean.parseBoolean(prop);
        // Reads a JVM system property of the same name, not the Properties argument. Either true
        // setting makes the result true.
        boolean embeddedSysProp = Boolean.getBoolean(DeviceManager.PROP_EMBEDDED);
        boolean embedded = (embeddedJndi || embeddedSysProp);

        return embedded;
    }
}
