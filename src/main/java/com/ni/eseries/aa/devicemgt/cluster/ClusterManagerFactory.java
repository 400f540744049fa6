/*
 * Holds a single process-wide instance that owns the cluster manager and the alternate message
 * broker client. The constructor works out which controller's Dom0 it runs in by comparing
 * resolved host addresses. If that is unknown, or if the broker client cannot be built, it
 * installs stubs; otherwise it builds a single-thread executor, a strobe manager and the real
 * manager. In both cases it registers the JMX support bean before the manager starts. The static
 * methods synchronize on the class, and the accessors throw IllegalStateException before
 * initialize or after stop.
 */
package com.ni.eseries.aa.devicemgt.cluster;

import com.ni.eseries.aa.ScheduleManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;

/**
 * Create and manage an instance of the ClusterManager, depending on whether the RTE is running in
 * a Dom0.
 */
public class ClusterManagerFactory
{
    /**
     * Five wildcard cron fields fire once every minute.
     */
    private static final String STROBE_CRON_PATTERN = "* * * * *"; // one minute

    /**
     * Read and written only inside synchronized static methods, so all access goes through the
     * class lock.
     */
    private static ClusterManagerFactory instance = null;

    private AltMessageBrokerClient altMessageBrokerClient = null;
    private ClusterManager clusterManager = null;
    private StrobeManager strobeManager = null;
    private ClusterManagerSupport support = null;

    /**
     * A second call without an intervening stop throws; after stop, initialize may run again
     * because the instance is cleared.
     */
    public synchronized static void initialize(Properties properties, Logger logger)
    {
        if (instance != null)
        {
            throw new IllegalStateException("Cluster manager factory already initialized");
        }

        instance = new ClusterManagerFactory(properties, logger);
    }

    /**
     * Does nothing if the factory was never initialized or is already stopped.
     */
    public synchronized static void stop()
    {
        if (instance != null)
        {
            instance.shutdown();
            instance = null;
        }
    }

    private ClusterManagerFactory(Properties properties, Logger logger)
    {
        // determine which Dom0, if any, this is running in
        DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
        ControllerId controllerId = determineLocation(deviceManager, logger);

        // determineLocation returns unknown when the process is not embedded, when a name fails to
        // resolve, or when no address matches.
        if (controllerId == ControllerId.unknown)
        {
            // not running in a Dom0; use stubs
            altMessageBrokerClient = new AltMessageBrokerClientStub();
            clusterManager = new ClusterManagerStub();
            // The MBean is registered even in stub mode, so JMX reports the stub type and its
            // fixed values.
            initializeMBeans(logger);
            return;
        }

        logger.info("Cluster manager in {}", controllerId);

        // cluster manager is running in Dom0
        Properties cmProperties = loadProperties(logger);

        // ExecutorService: used to execute an operation (e.g., state transition) in a single
        // thread so that concurrent operations are not performed.
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ClusterManager"));

        try
        {
            // The client is built from the caller's properties, not from the
            // ClusterManager.properties resource loaded above.
            altMessageBrokerClient = new AltMessageBrokerClientImpl(controllerId, logger, properties);
        }
        catch (Exception ex)
        {
            logger.error("Error initializing alt message broker client", ex);
            // Both fields switch to stubs together, so the manager and the broker client are
            // always either both real or both stubs.
            altMessageBrokerClient = new AltMessageBrokerClientStub();
            clusterManager = new ClusterManagerStub();
            initializeMBeans(logger);
            return;
        }

        // a periodic strobe of events by cluster manager
        strobeManager = new StrobeManager(
            ScheduleManager.getInstance().getScheduler(),
            STROBE_CRON_PATTERN,
            MessageBrokerClient.getInstance(),
            logger);

        clusterManager = new ClusterManagerImpl(
            DeviceManagerFactory.getInstance().getDeviceManager(),
            logger,
            controllerId,
            cmProperties,
            executor,
            MessageBrokerClient.getInstance(),
            altMessageBrokerClient,
            strobeManager);
        // The support bean is bound to the manager before start runs, so JMX can observe the
        // manager while it starts.
        initializeMBeans(logger);
        // start runs inside the constructor while initialize still holds the class lock and before
        // instance is assigned. A call to getClusterManager from this thread therefore throws, and
        // one from another thread blocks until start returns.
        clusterManager.start();
    }

    public synchronized static AltMessageBrokerClient getAltMessageBrokerClient()
    {
        if (instance == null)
        {
            throw new IllegalStateException("Cluster manager factory not initialized");
        }
        return instance.altMessageBrokerClient;
    }

    public synchronized static ClusterManager getClusterManager()
    {
        if (instance == null)
        {
            throw new IllegalStateException("Cluster manager factory not initialized");
        }
        return instance.clusterManager;
    }

    /**
     * Returns ctrlA or ctrlB when the address resolved for dom0-this equals the one for dom0-a or
     * dom0-b respectively; otherwise returns unknown.
     */
    private ControllerId determineLocation(DeviceManager deviceManager, Logger logger)
    {
        if (!deviceManager.isEmbedded())
        {
            return ControllerId.unknown;
        }

        ControllerId controllerId = ControllerId.unknown;
        try
        {
            //
            // Resolve names:
            //  dom0-a, dom0-b for the dom0 IP addresses
            //  dom0-this for the IP address bound to the host
            //  If the local dom0 IP matches the address resolved for dom0-a or dom0-b, then the
            //  cluster manager is running in that dom0.
            //

            InetAddress dom0a = getHostAddress("dom0-a");
            InetAddress dom0b = getHostAddress("dom0-b");
            InetAddress dom0this = getHostAddress("dom0-this");

            // All three names are resolved before any comparison, so if any one fails, such as
            // dom0-b, the UnknownHostException leads to unknown even when dom0-a would match.
            if (dom0this != null)
            {
                // InetAddress.equals compares raw addresses, so the match works even when the
                // names differ.
                if (dom0this.equals(dom0a))
                {
                    controllerId = ControllerId.ctrlA;
                }
                else if (dom0this.equals(dom0b))
                {
                    controllerId = ControllerId.ctrlB;
                }
                else
                {
                    String dom0aAddr = (dom0a != null ? dom0a.toString() : "null");
                    String dom0bAddr = (dom0b != null ? dom0b.toString() : "null");
                    String dom0thisAddr = dom0this.toString();
                    logger.warn("Dom0 IP addresses did not match: a: {}, b: {}, this: {}",
                        dom0aAddr, dom0bAddr, dom0thisAddr);
                }
            }
            else
            {
                logger.warn("Dom0 IP address is null");
            }
        }
        catch (UnknownHostException ex)
        {
            logger.info("Cluster manager not in Dom0");
        }

        return controllerId;
    }

    /**
     * Picks the first IPv6 address if there is one, otherwise the first address returned. For
     * example, [IPv4 x, IPv6 y] gives y and [IPv4 x, IPv4 z] gives x.
     */
    private InetAddress getHostAddress(String hostname)
        throws UnknownHostException
    {
        InetAddress[] addrs = InetAddress.getAllByName(hostname);
        InetAddress addr = null;
        for (InetAddress inetAddress : addrs)
        {
            if (inetAddress instanceof Inet6Address)
            {
                addr = inetAddress;
                break;
            }

            if (addr == null)
            {
                addr = inetAddress;
            }
        }
        return addr;
    }

    /**
     * The resource name has no leading slash, so it is resolved relative to this class's package.
     * A missing or unreadable file yields an empty or partly filled Properties rather than null.
     */
    private Properties loadProperties(Logger logger)
    {
        Properties properties = new Properties();

        InputStream instream = ClusterManagerFactory.class.getResourceAsStream("ClusterManager.properties");
        if (instream == null)
        {
            logger.warn("Cluster manager factory properties not found");
            return properties;
        }

        try
        {
            properties.load(instream);
        }
        catch (IOException ex)
        {
            logger.warn("Cluster manager factory error reading properties: " + ex.getMessage());
        }
        finally
        {
            try
            {
                instream.close();
            }
            catch (IOException ignore)
            {
            }
        }

        return properties;
    }

    /**
     * Any earlier registration under the fixed name is removed first, so registering again after
     * stop and initialize does not fail as a duplicate. Errors are logged and never propagate.
     */
    private void initializeMBeans(Logger logger)
    {
        support = new ClusterManagerSupport(clusterManager);
        try
        {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName extensionName = new ObjectName("com.ni.eseries:type=ClusterManager");
            try
            {
                server.unregisterMBean(extensionName);
            }
            catch (Throwable ignore)
            {
            }
            server.registerMBean(support, extensionName);
        }
        catch (Throwable t)
        {
            logger.warn("Unable to register Cluster Manager MBean", t);
        }
    }

    /**
     * Shuts down the manager first, then the broker client. The strobe manager is only
     * dereferenced here and not stopped.
     */
    private void shutdown()
    {
        clusterManager.shutdown();
        clusterManager = null;

        altMessageBrokerClient.shutDown();
        altMessageBrokerClient = null;

        strobeManager = null;
        support = null;
    }
}
