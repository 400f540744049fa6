package com.ni.eseries.aa.devicemgt.distlogger;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ApplicationState;
import com.ni.eseries.aa.devicemgt.cluster.ApplicationType;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManager;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.slf4j.Logger;

/**
 * Logger Handler for publishing messages
 * through the local message broker.
 */
public class PublisherHandler extends Handler {

    // time to live for published messages
    private static final int MESSAGE_TIME_TO_LIVE = 30000;

    private MessageBrokerClient localClient;
    private ClusterManager clusterManager;
    private Logger debugLogger;

    /**
     * Constructor for the PublisherHandler.
     */
    public PublisherHandler(AltMessageBrokerClient altClient,
                            MessageBrokerClient localClient,
                            ClusterManager clusterManager,
                            Logger debugLogger) {
        super();
        this.localClient = localClient;
        this.clusterManager = clusterManager;
        this.debugLogger = debugLogger;
    }

    /**
     * Upon receiving a logging request, the record is
     * published through the message broker when the
     * node is active or standby
     */
    @Override
    public void publish(LogRecord record)
    {
        // The state is read for every record, so a cluster state change takes effect from the next
        // record on.
        ApplicationState state = clusterManager
                .getApplicationState(ApplicationType.networkLogger);

        NetLoggerMessage message = new NetLoggerMessage(record);

        String loggerName = record.getLoggerName();

        // The sequence number is replaced with the current epoch milliseconds. Records logged in
        // the same millisecond therefore share a number.
        record.setSequenceNumber(new Date().getTime());

        // The context is per thread. It comes from the thread running publish, which is the caller
        // of the log method.
        LoggerWithContext logger = LoggerWithContext.getLogger(loggerName);

        message.setLogContext(logger.getContext());
        message.setDeviceID(logger.getDeviceID());

        LoggerType type = null;
        try {
            // The logger name must equal a LoggerType constant. Any other name is logged as an
            // error and the record is dropped.
            type = Enum.valueOf(LoggerType.class, loggerName);
        } catch (IllegalArgumentException e)
        {
            debugLogger.error("Illegal logger name passed: {}", loggerName);
            return;
        }

        List<Pair<String, Object>> objectProps = new ArrayList<>();
        objectProps.add(new Pair<>(NetworkLoggerFactory.MSG_TYPE_KEY,
                type));

        // States not listed here are dropped without any log line.
        switch (state) {
            case active:
            case standby:
                // The message goes to the net-logger destination with a 30000 ms time to live. The
                // LoggerType is carried under the message-type property.
                localClient.sendMessage("net-logger", message,
                        MESSAGE_TIME_TO_LIVE, Optional.of(objectProps));
                break;
            case inactive:
            case lockdown:
            case noState:
                // if the node is not in an active or standby state
                // we can't rely on message broker or data being retrieved
                // or saved.. just write to regular logging
                // Note: Do not change this to error use info
                debugLogger.info("Unable to publish log record for {}, cluster manager state {}",
                        loggerName, state);
        }
    }

    /**
     * Not required since each message is sent immediately
     */
    @Override
    public void flush()
    {
        // do nothing
    }

    /**
     * Nothing to close.
     */
    @Override
    public void close() throws SecurityException {
        // do nothing
    }

}
