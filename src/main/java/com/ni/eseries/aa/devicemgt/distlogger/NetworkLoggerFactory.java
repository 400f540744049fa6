package com.ni.eseries.aa.devicemgt.distlogger;

import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;

import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network Logger Factory
 *
 * Used for producing Network Loggers whose records are
 * published through the message broker
 *
 * This is a singleton.
 */
public class NetworkLoggerFactory {

    //////////////////////////////////////////////////////////
    // Constants and Enums

    public static final String MSG_TYPE_KEY = "message-type";

    //////////////////////////////////////////////////////////
    // Member Variables
    private static NetworkLoggerFactory instance;

    /**
     * Alternate message broker client, shut down on stop
     */
    private AltMessageBrokerClient altClient;
    private final static Logger debugLogger =
        LoggerFactory.getLogger(NetworkLoggerFactory.class);

    private Handler handler;


    private NetworkLoggerFactory()
    {}

    /**
     * Building the factory also initializes NetworkLoggerService. The shared MessageBrokerClient
     * and the device manager must therefore be ready before init.
     */
    private NetworkLoggerFactory(AltMessageBrokerClient altClient, ScheduledExecutorService pool)
    {
        this.altClient = altClient;
        handler = new PublisherHandler(altClient,
                MessageBrokerClient.getInstance(),
                ClusterManagerFactory.getClusterManager(),
                debugLogger);

        debugLogger.info("NetworkLogger initialization");

        NetworkLoggerService.init(MessageBrokerClient.getInstance(),
                DeviceManagerFactory.getInstance().getDeviceManager(), pool);
    }

    /**
     * This throws before init and again after stop.
     */
    public static NetworkLoggerFactory getInstance()
    {
        if(instance == null)
        {
            throw new IllegalStateException("init not called");
        }
        return instance;
    }

    /**
     * Initialize the Factory with an alternate message broker
     * client and a scheduler pool. Does nothing if already
     * initialized.
     */
    public static void init(AltMessageBrokerClient altClient,
                            ScheduledExecutorService pool)
    {
        // A second call keeps the first instance, and its arguments are ignored.
        if (instance!= null)
        {
            return;
        }

        instance = new NetworkLoggerFactory(altClient, pool);
    }

    /**
     * Injects handler
     */
    public void setHandler(Handler logHandler)
    {
        // This only affects loggers fetched later that have no handler yet. Loggers that already
        // have a handler keep the one they have.
        handler = logHandler;
    }

    /**
     * stops services initiated by logger,
     * used to prevent errors from being logged
     */
    public static void stop()
    {
        // Clearing the instance lets a later init build a new factory, handler and service.
        NetworkLoggerService.getInstance().stop();
        if(instance != null) {
            instance.altClient.shutDown();
            instance = null;
        }
    }

    /**
     * Helper method for adding handlers and necessary
     * settings
     */
    private void setLoggerParams(java.util.logging.Logger log)
    {
        // We need to check if this logger already has a handler
        // so we don't keep adding the handler every time a certain
        // logger is fetched
        if(log.getHandlers().length == 0)
        {
            // A logger that already has any handler, including one that is not this factory's,
            // does not get this one.
            log.addHandler(handler);
        }

        // We need to remove the default log handlers otherwise
        // this causes issues in passing the message up from children loggers
        // and subsequent handling by the parent's handlers
        log.setUseParentHandlers(false);

        // We need to set the level to everything and let the
        // LogHandler filter out the message at the appropriate level
        log.setLevel(Level.ALL);
    }

    /**
     * Gets a logger with the name of the given logger type,
     * set up with this factory's handler
     */
    public LoggerWithContext getLogger(LoggerType loggerType)
    {
        // The logger is registered under loggerType.getName(), which PublisherHandler maps back to
        // the type.
        LoggerWithContext logger = LoggerWithContext.getLogger(loggerType.getName());

        setLoggerParams(logger);

        return logger;
    }

}
