/*
 * Runs the audit-log background work for this node. On startup it gets the config service and, on
 * an embedded system, subscribes to two broker topics: one carries threshold events from the alt,
 * and the other asks for a config record sync. A task on the shared database pool then runs every
 * minute. It loads the configuration and record count and, under the preventSystemAccess policy,
 * raises a full or warning event by calling handleInternalMessage on the controller and forwarding
 * the event to the alt. Flags set in setCondition record which event is raised, so it is not
 * re-sent until the count falls back. Audit records go both to the network logger and to syslog.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerType;
import com.ni.eseries.aa.devicemgt.distlogger.LoggerWithContext;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerService;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.AuditLogRecord;
import com.ni.eseries.aa.devicemgt.model.Pair;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.RestapiUtilities;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;

import devmgr.api.symbol.InternalMessage;
import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.InternalMessageResults;
import devmgr.api.symbol.InternalMessageType;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SecurityAuditLogEvent;
import devmgr.api.symbol.SecurityAuditLogEventData;
import devmgr.api.symbol.SecurityAuditLogEventDesc;
import devmgr.api.symbol.SecurityAuditLogFullPolicy;
import devmgr.api.symbol.SecurityAuditLogFullPolicyChangeDesc;

import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogService extends AbstractIdleService {
    private static final Logger LOG = LoggerFactory.getLogger(AuditLogService.class);

    private static final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
            LoggerType.class.getPackage().getName() + "." + LoggerType.auditLogLogger.getResourceName());
    public static final String AUDIT_LOG_EVENT_MSG_TOPIC = "auditloginternalmessage";
    public static final String AUDIT_LOG_CFG_SYNC_TOPIC = "auditlogcfgsync";

    /**
     * Started only by startLoginService, not by startUp, and stopped in shutDown.
     */
    private AuditLogEventListener loginService = new AuditLogEventListener();
    private static final Integer LOGIN_SERVICE_TIMEOUT = 5;
    private static final TimeUnit LOGIN_SERVICE_TIMEOUT_UNITS = TimeUnit.SECONDS;

    private AuditLogConfigService configService;

    private static final int AUDIT_LOG_THRESHOLD_DELAY = 1;
    private static final TimeUnit AUDIT_LOG_THRESHOLD_UNITS = TimeUnit.MINUTES;

    /**
     * Volatile so that callers of isAuditLogFull see writes made by setCondition on pool threads.
     */
    private volatile boolean isLogFull = false;
    private boolean isWarnMelRaised = false;
    private boolean isFullMelRaised = false;
    /**
     * False until the first threshold check after construction completes, so only that first check
     * sends its message with previouslySent set to true.
     */
    private boolean sodComplete = false;

    /**
     * Static, so every instance shares it. The periodic check, the record-count transform, its
     * callback and the RPC sends all run on this pool.
     */
    private final static ListeningScheduledExecutorService pool =
            MoreExecutors.listeningDecorator(DatabaseExecutor.getPool());

    /**
     * Starts the service for listening to ssh login events
     */
    public void startLoginService() {
        try {
            loginService.startAsync();
            // A timeout is only logged, and the service keeps starting in the background.
            loginService.awaitRunning(LOGIN_SERVICE_TIMEOUT, LOGIN_SERVICE_TIMEOUT_UNITS);
        } catch (TimeoutException e) {
            LOG.warn("Audit log ssh login service timed out on startup", e);
        } catch (Throwable t) {
            LOG.error("Error starting audit log ssh login service", t);
        }
    }

    @Override
    protected void startUp() throws Exception {
        LOG.debug("Startup process for audit log service");

        // Device id, configuration loads, saves and syncs all go through this service; while it is
        // still null, logRecord skips the network logger.
        configService = AuditLogConfigFactory.getService();

        if (CommonFunctions.isEmbedded()) {
            try {
                MessageBrokerClient client = MessageBrokerClient.getInstance();
                Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
                Topic msgTopic = session.createTopic(AUDIT_LOG_EVENT_MSG_TOPIC);
                // Events raised on the alt arrive here and are replayed on this controller by
                // handleAltPolicyEvent.
                session.createConsumer(msgTopic)
                        .setMessageListener(message -> handleAltPolicyEvent(message));
                Topic syncTopic = session.createTopic(AUDIT_LOG_CFG_SYNC_TOPIC);
                // Any message on this topic triggers a comparison and its content is ignored.
                // Exceptions are caught so that a failed sync is logged rather than thrown from
                // the listener.
                session.createConsumer(syncTopic)
                        .setMessageListener(message -> {
                            try {
                                compareAndSyncRecords();
                            } catch (Exception e) {
                                LOG.error("Error comparing and syncing audit log config on alt", e);
                            }
                        });
            } catch (JMSException e) {
                LOG.warn("Failed to setup audit log internal message listener", e);
                // Returning here also skips scheduling the periodic threshold check below.
                return;
            }
        }

        // The first run is immediate, then one runs every minute. The task swallows exceptions
        // because a scheduled task that throws is never run again.
        getPool().scheduleAtFixedRate(getThresholdCheckTask(), 0, AUDIT_LOG_THRESHOLD_DELAY, getAuditLogThresUnits());
        LOG.debug("Completed startup process for audit log service");
    }

    @Override
    protected void shutDown() throws Exception {
        LOG.debug("Shutdown process for audit log service");
        loginService.stopAsync();

        try {
            loginService.awaitTerminated(LOGIN_SERVICE_TIMEOUT, LOGIN_SERVICE_TIMEOUT_UNITS);
        } catch (TimeoutException e) {
            LOG.warn("Audit log ssh login service timed out on shutdown", e);
        }
        LOG.debug("Completed shutdown process for audit log service");
    }

    public void compareAndSyncRecords() throws SanModelException {
        configService.compareAndSyncRecords();
    }

    public ListenableFuture<AuditLogConfiguration> loadConfiguration() {
        return configService.loadConfiguration();
    }

    public synchronized void saveConfiguration(AuditLogConfiguration config) throws Exception {
        configService.saveConfiguration(config);
    }

    /**
     * Percentage of the maximum in use, compared strictly. Example: 8500 records with a maximum of
     * 10000 give 85.0, which is over an 80 threshold, but the result is true only under the
     * preventSystemAccess policy.
     */
    public boolean shouldRaiseWarningMel(AuditLogConfiguration config, long recordCount) {
        AuditLogConfiguration.FullPolicy policy = config.getAuditLogFullPolicy();
        double currThreshold = (double)recordCount / (double)config.getAuditLogMaxRecords() * 100;
        boolean isOverThres = currThreshold > config.getAuditLogWarningThresholdPct();
        boolean disableAccess = policy.equals(AuditLogConfiguration.FullPolicy.preventSystemAccess);
        return isOverThres && disableAccess;
    }

    /**
     * Full means strictly more than the maximum, so a count equal to the maximum does not count as
     * full. This also requires preventSystemAccess.
     */
    public boolean shouldRaiseFullMel(AuditLogConfiguration config, int recordCount) {
        AuditLogConfiguration.FullPolicy policy = config.getAuditLogFullPolicy();
        boolean isFull = recordCount > config.getAuditLogMaxRecords();
        boolean disableAccess = policy.equals(AuditLogConfiguration.FullPolicy.preventSystemAccess);
        return isFull && disableAccess;
    }

    @VisibleForTesting
    Runnable getThresholdCheckTask() {
        return () -> {
            try {
                checkLogThreshold();
            } catch (RejectedExecutionException e) {
                LOG.debug("Scheduled task was rejected");
            } catch (Exception e) {
                LOG.warn("Failed audit log threshold check", e);
            }
        };
    }

    /**
     * Runs one check right away outside the schedule, with the same exception handling.
     */
    public void runThresholdCheckTask() {
        Runnable thresholdCheckTask = getThresholdCheckTask();
        getPool().submit(thresholdCheckTask);
    }

    private void checkLogThreshold() {
        LOG.debug("Starting audit log check, isFull: {}, warnMel: {}, fullMel: {}, sodComplete: {}",
                isLogFull, isWarnMelRaised, isFullMelRaised, sodComplete);

        String deviceId = configService.getDeviceId();
        DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
        StorageDevice device = manager.getDevice(deviceId);
        // For the one hard-coded id the check continues with a null device, and
        // sendInternalMessage then declines to send anything.
        if (device == null && !deviceId.equals("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc")) {
            LOG.warn("No device found for wwn {}", deviceId);
            return;
        }

        ListenableFuture<AuditLogConfiguration> futureCfg = loadConfiguration();
        // The count is read on the pool after the configuration loads. A failed read, or a count
        // too large for an int (toIntExact throws), becomes -1, which the callback treats as a
        // failed load rather than an empty log.
        ListenableFuture<Pair<AuditLogConfiguration, Integer>> futureDb =
            Futures.transform(futureCfg, cfg -> {
                LOG.debug("Loading number of audit log records");
                int size;
                try {
                    size = Math.toIntExact(NetworkLoggerService.getInstance()
                            .countRecords(configService.getDeviceId(), LoggerType.auditLogLogger));
                } catch (Exception e) {
                    LOG.warn("Error loading records from DB", e);
                    size = -1;
                }
                return Pair.of(cfg, size);
            }, getPool());

        Futures.addCallback(futureDb, new FutureCallback<Pair<AuditLogConfiguration, Integer>>() {
            @Override
            public void onSuccess(@Nullable Pair<AuditLogConfiguration, Integer> result) {
                if (result == null) {
                    LOG.error("Audit log configuration and record count result set null");
                    return;
                }
                AuditLogConfiguration config = result.getLeft();
                int recordCount = result.getRight();
                if (config == null) {
                    LOG.warn("Failed to load configuration during threshold check");
                    return;
                }
                if (recordCount < 0) {
                    LOG.warn("Failed to load records from DB during threshold check");
                    return;
                }

                boolean shouldRaiseWarningMel = shouldRaiseWarningMel(config, recordCount);
                boolean shouldRaiseFullMel = shouldRaiseFullMel(config, recordCount);
                // True only on the first check since construction, because setSodComplete(true)
                // follows immediately.
                boolean prevSent = !sodComplete;

                LOG.debug("recordCount: {}, raiseWarn: {}, raiseFull: {}, prevSent: {}",
                        recordCount, shouldRaiseWarningMel, shouldRaiseFullMel, prevSent);
                setSodComplete(true);

                // Full is tested before warning, so a count over both limits raises only full. An
                // already-raised event is not sent again.
                if (shouldRaiseFullMel && !isFullMelRaised) {
                    LOG.warn("Audit log full threshold reached, raising mel");
                    InternalMessageDesc desc = buildThresholdMessage(SecurityAuditLogEvent.full, prevSent);
                    sendInternalMessage(device, desc, true);
                    setCondition(SecurityAuditLogEvent.full);
                    return;
                } else if (shouldRaiseWarningMel && !isWarnMelRaised) {
                    LOG.warn("Audit log warning threshold reached, raising mel");
                    InternalMessageDesc desc = buildThresholdMessage(SecurityAuditLogEvent.warnThresh, prevSent);
                    sendInternalMessage(device, desc, true);
                    setCondition(SecurityAuditLogEvent.warnThresh);
                    return;
                } else if ((shouldRaiseWarningMel && isWarnMelRaised) ||
                        (shouldRaiseFullMel && isFullMelRaised)) {
                    // The raised condition still holds, so the flags are left alone. Example:
                    // after full, the count drops below the maximum but stays above the warning
                    // level; isWarnMelRaised was set by setCondition(full), so this branch runs
                    // and isLogFull stays true until the count falls below the warning level.
                    LOG.debug("Threshold conditions still exists, will check next iteration");
                    return;
                }
                LOG.debug("End of threshold check, no conditions exists");
                // No message is sent; the three flags are only reset.
                setCondition(SecurityAuditLogEvent.cleared);
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.error("Error performing audit log threshold check", t);
            }
        }, getPool());
    }

    /**
     * The current policy is always reported as manualClear, whatever the configuration holds.
     * isSod becomes the previouslySent flag.
     */
    public InternalMessageDesc buildThresholdMessage(SecurityAuditLogEvent event, boolean isSod) {
        SecurityAuditLogEventData eventData = new SecurityAuditLogEventData();
        eventData.setAuditLogEvent(event);
        SecurityAuditLogEventDesc eventDesc = new SecurityAuditLogEventDesc();
        eventDesc.setCurrentAuditLogFullPolicy(SecurityAuditLogFullPolicy.manualClear);
        eventDesc.setEventData(eventData);
        InternalMessage msg = new InternalMessage();
        msg.setMessageType(InternalMessageType.auditLog);
        msg.setAuditLogEvent(eventDesc);
        InternalMessageDesc msgDesc = new InternalMessageDesc();
        msgDesc.setInternalMessage(msg);
        msgDesc.setPreviouslySent(isSod);
        return msgDesc;
    }

    public InternalMessageDesc buildPolicyChangeMessage(AuditLogConfiguration.FullPolicy oldPolicy) {
        SecurityAuditLogEventData eventData = new SecurityAuditLogEventData();
        eventData.setAuditLogEvent(SecurityAuditLogEvent.fullPolicyChg);

        // The configuration enum carries its firmware policy in fwPolicy.
        SecurityAuditLogFullPolicy oldFwPolicy = oldPolicy.fwPolicy;
        SecurityAuditLogFullPolicyChangeDesc chgDesc = new SecurityAuditLogFullPolicyChangeDesc();
        chgDesc.setPreviousAuditLogFullPolicy(oldFwPolicy);
        eventData.setFullPolicyChange(chgDesc);

        // The new policy is the opposite of the old one: manualClear becomes overwrite, and any
        // other old value becomes manualClear.
        SecurityAuditLogFullPolicy newFwPolicy = SecurityAuditLogFullPolicy.manualClear.equals(oldFwPolicy) ?
                SecurityAuditLogFullPolicy.overwrite : SecurityAuditLogFullPolicy.manualClear;
        SecurityAuditLogEventDesc event = new SecurityAuditLogEventDesc();
        event.setCurrentAuditLogFullPolicy(newFwPolicy);
        event.setEventData(eventData);

        InternalMessage msg = new InternalMessage();
        msg.setMessageType(InternalMessageType.auditLog);
        msg.setAuditLogEvent(event);

        InternalMessageDesc desc = new InternalMessageDesc();
        desc.setInternalMessage(msg);
        return desc;
    }

    public void sendInternalMessage(@Nullable StorageDevice device, InternalMessageDesc desc, boolean notifyAlt) {
        // Off embedded systems, and for a null device, nothing is sent and nothing is forwarded to
        // the alt.
        if (!CommonFunctions.isEmbedded()) {
            LOG.debug("This is not embedded so skipping the send of the handleInternalMessage rpc");
            return;
        }
        if (device == null) {
            LOG.warn("Cannot send an internal message to a null storage device");
            return;
        }
        // Runs on the pool, so the caller returns immediately; failures are only logged.
        Callable<Void> asyncTask = () -> {
            Optional<String> optionalCntrlRef = RestapiUtilities.getCurrentControllerRef(device);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Audit log sending internal message, notifyAlt: {}, cntrl: {}, data: {}",
                        notifyAlt, optionalCntrlRef.orNull(), mapper.writeValueAsString(desc));
            }
            // A missing controller ref is logged, but the call still proceeds with a null ref.
            if (!optionalCntrlRef.isPresent()) {
                LOG.error("Failed to load controller ref");
            }
            // Try-with-resources closes the FTClient after the call, whether or not it succeeds.
            try (FTClient ftClient = device.getConPool().getFTClient(optionalCntrlRef.orNull())) {
                InternalMessageResults results =
                        (InternalMessageResults) ftClient.call("handleInternalMessage", desc);
                // A non-ok code throws, and the throw is caught below, so the alt is notified only
                // after the controller accepts the message.
                if (results.getReturnCode() != ReturnCode.ok) {
                    SanModelException.makeAndThrowSymbolException(results.getReturnCode());
                }
                if (notifyAlt) {
                    sendEventTextMessage(desc);
                }
            } catch (Exception e) {
                LOG.warn("Internal message call failed", e);
            }
            return null;
        };
        getPool().submit(asyncTask);
    }

    /**
     * Serialises the whole descriptor to JSON on the topic that the alt's handleAltPolicyEvent
     * listens to. A serialisation error is logged and nothing is sent.
     */
    public void sendEventTextMessage(InternalMessageDesc desc) {
        SecurityAuditLogEvent event =
                desc.getInternalMessage().getAuditLogEvent().getEventData().getAuditLogEvent();
        LOG.debug("Notifying alt of topic: {}, event: {}", AUDIT_LOG_EVENT_MSG_TOPIC, event.name());
        AltMessageBrokerClient altBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();

        try {
            String jsonText = mapper.writeValueAsString(desc);
            LOG.trace("Audit log event data: {}", jsonText);
            altBrokerClient.sendTextMessage(AUDIT_LOG_EVENT_MSG_TOPIC, jsonText);
        } catch (JsonProcessingException e) {
            LOG.warn("Error sending text msg to alt for topic: {}", AUDIT_LOG_EVENT_MSG_TOPIC, e);
        }
    }

    public ResourceBundle getResourceBundle() {
        return RESOURCE_BUNDLE;
    }

    @VisibleForTesting
    void handleAltPolicyEvent(Message message) {
        try {
            LOG.debug("Internal message event received from alt");
            // Non-text messages are ignored.
            if (!(message instanceof TextMessage)) {
                LOG.warn("Message is not a TextMessage, type: {}", message.getClass().getSimpleName());
                return;
            }

            String payload = ((TextMessage)message).getText();
            LOG.debug("Received test message: {}", payload);

            DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
            StorageDevice device = manager.getDevice("1");
            if (device == null) {
                LOG.warn("Failed to find device id {}", "1");
                return;
            }

            // The payload is the JSON written by sendEventTextMessage.
            InternalMessageDesc desc = mapper.readValue(payload, InternalMessageDesc.class);
            setCondition(desc.getInternalMessage().getAuditLogEvent().getEventData().getAuditLogEvent());
            // notifyAlt is false so that the event is not echoed back to the alt that sent it.
            sendInternalMessage(device, desc, false);
        } catch (Exception e) {
            LOG.error("Error logging internal message from alt", e);
        }
    }

    public TimeUnit getAuditLogThresUnits() {
        return AUDIT_LOG_THRESHOLD_UNITS;
    }

    public ListeningScheduledExecutorService getPool() {
        return pool;
    }

    public boolean isAuditLogFull() {
        return isLogFull;
    }

    @VisibleForTesting
    void setSodComplete(boolean sodCompleteValue) {
        sodComplete = sodCompleteValue;
    }

    /**
     * Synchronized so the three flags change together. Events other than full, warnThresh and
     * cleared, such as fullPolicyChg, leave them unchanged.
     */
    private synchronized void setCondition(@Nullable SecurityAuditLogEvent event) {
        if (event == null) {
            LOG.error("Error null event type when setting condition");
            return;
        }
        switch (event) {
            case full:
                isWarnMelRaised = true;
                isFullMelRaised = true;
                isLogFull = true;
                break;
            case warnThresh:
                isWarnMelRaised = true;
                isFullMelRaised = false;
                isLogFull = false;
                break;
            case cleared:
                isWarnMelRaised = false;
                isFullMelRaised = false;
                isLogFull = false;
                break;
        }
    }

    /**
     * A record whose JSON is null is dropped entirely. Otherwise it always goes to the syslog
     * logger, and also to the network logger when configService has been set by startUp.
     */
    public void logRecord(AuditLogRecord record) {
        String msg = record.toJSON();
        boolean isMsgNull = msg == null;
        LOG.debug("Logging record to db, isMsgNull: {}", isMsgNull);
        if (!isMsgNull) {

            if(configService != null){
                LoggerWithContext auditLogger = NetworkLoggerFactory.getInstance().getLogger(LoggerType.auditLogLogger);
                // Tags the shared audit logger with this service's device id, keeping its existing
                // context, before writing.
                auditLogger.setIdAndContext(configService.getDeviceId(), auditLogger.getContext());
                auditLogger.log(Level.ALL, msg);
            }
            else{
                LOG.warn("Configuration service for Audit Log was found to be null");
            }

            final Logger sysLogger = LoggerFactory.getLogger(EmbeddedSyslogService.SYSLOG_AUDITLOG_PROTOCOL);
            sysLogger.info(msg);
        }

    }

    public AuditLogEventListener getLoginService() {
        return loginService;
    }
}
