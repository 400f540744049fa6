package com.ni.eseries.aa.devicemgt.distlogger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.batch.CFWBatchUpgradeService;
import com.ni.eseries.aa.batch.SysReplicationService;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2;
import com.ni.eseries.aa.devicemgt.bdb.DataManagerV2Factory;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.bdb.SecondaryLookup;
import com.ni.eseries.aa.devicemgt.bdb.SerializedEntity;
import com.ni.eseries.aa.devicemgt.bdb.model.DeferredDatabaseOperation;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordAttributes;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerException;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.restapi.beans.LocalizedLogMessage;
import com.ni.eseries.aa.restapi.beans.PersistentRecordCreateRequest;
import com.ni.eseries.aa.restapi.beans.PersistentRecordResponse;
import com.ni.eseries.aa.restapi.servants.PersistentRecordsImpl;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Transaction;

import devmgr.api.symbol.InternalMessageDesc;
import devmgr.api.symbol.SecurityAuditLogFullPolicy;

import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

import javax.annotation.Nullable;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class receives ObjectMessages on the topic defined by {@link #TOPIC_NETLOG}.
 * Upon receiving a message, it will check the LoggerType property and based on that
 * log type will either: <br>
 * Stores a timestamp in MCR<br>
 * Persist the log record into the Berkeley DB for later retrieval
 */
public class NetworkLoggerService implements Runnable, NetworkLoggerServiceMBean {

    public static final String TOPIC_NETLOG = "net-logger";

    private static final long MAINT_HOURS = 24;
    private static final long DEFERRED_DB_OPS_DELAY_MS = 3600000L;

    private static NetworkLoggerService instance;
    private ScheduledExecutorService pool;
    private MessageBrokerClient localClient;
    private Logger debugLog = LoggerFactory.getLogger(NetworkLoggerService.class);
    private boolean dbUsable = true;
    private DeviceManager deviceManager;
    private Map<LoggerType, ReadWriteLock> recordLocks = new HashMap<>();
    private AuditLogService auditLogService = AuditLogServiceFactory.getService();
    private long deferredDbOpsTimeStamp = 0L;
    private AtomicBoolean deferredDbOpsEnabled = new AtomicBoolean(true);

    /**
     * Starts the logger service
     * 
     * @param localClient
     *            JMS Client
     * @param devMgr
     *            The device manager
     * @param pool
     *            The pool for scheduling
     */
    private NetworkLoggerService(MessageBrokerClient localClient, DeviceManager devMgr, ScheduledExecutorService pool) {
        this.localClient = localClient;
        this.deviceManager = devMgr;
        this.pool = pool;
        // Maintenance is scheduled before initLocks fills recordLocks. This is only safe because
        // the first runs are 3 minutes and 24 hours away. The listener is also added earlier, but
        // persisting messages does not use the locks.
        scheduleMaint();
        addMQListeners();
        initLocks();
        initMBean();
    }

    /**
     * Initialize the service
     * 
     * @param localClient
     *            JMS Client
     * @param devMgr
     *            The device manager
     * @param pool
     *            The pool for scheduling
     */
    public static void init(MessageBrokerClient localClient, DeviceManager devMgr, ScheduledExecutorService pool) {
        synchronized (NetworkLoggerService.class) {
            if (instance == null) {
                instance = new NetworkLoggerService(localClient, devMgr, pool);
            }
        }
    }

    /**
     * Clears the instance on stop
     */
    public void stop() {
        // Only the static reference is cleared; the next init builds a new instance.
        instance = null;
    }

    /**
     * Get service instance
     * 
     * @return This service instance
     */
    public static NetworkLoggerService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("init not called");
        }
        return instance;
    }

    private void initLocks() {
        for (LoggerType loggerType : LoggerType.values()) {
            if (!loggerType.isTimestampRecord()) {
                recordLocks.put(loggerType, new ReentrantReadWriteLock());
            }
        }
    }

    private void initMBean() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.ni.eseries:type=NetworkLogger");
            try {
                // Removes any earlier registration under this name so that a new instance after
                // stop and init can register. When none exists the call throws and the error is
                // ignored.
                server.unregisterMBean(name);
            } catch (Throwable ignore) {

            }
            server.registerMBean(this, name);
        } catch (Throwable ex) {
            debugLog.warn("Unable to register NetworkLoggerService MBean", ex);
        }
    }

    private void addMQListeners() {
        try {
            Connection connection = localClient.getConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            createMessageListener(session, TOPIC_NETLOG, this::processLoggerMessage);
        } catch (JMSException exception) {
            debugLog.error("Error creating message listeners", exception);
        }
    }

    private void createMessageListener(Session session, String topic, MessageListener listener) throws JMSException {
        Topic messageTopic = session.createTopic(topic);
        MessageConsumer consumer = session.createConsumer(messageTopic);
        consumer.setMessageListener(listener);
    }

    @Override
    public boolean isDeferredDbOpsEnabled() {
        return deferredDbOpsEnabled.get();
    }

    @Override
    public void setDeferredDbOpsEnabled(boolean enabled) {
        deferredDbOpsEnabled.set(enabled);
    }

    /**
     * This method is associated with a Topic subscriber for persisting log messages. It will store
     * the appropriate timestamp information into MCR through {@link PersistentRecordsImpl} for
     * timestamp only "logs" or persist log records into the Berkeley DB for later retrieval.
     * 
     * @param message
     *            Inbound message expected to be an {@link ObjectMessage}
     */
    public void processLoggerMessage(Message message) {
        ObjectMessage objMsg = null;
        NetLoggerMessage logMessage = null;
        LoggerType msgType = null;
        String msgTypeName = null;
        PersistentRecordsImpl mcrRecordService = null;

        // While dbUsable is false, readLogRecords and readTimeStamp also return null.
        if (!dbUsable) { // Don't do anything for this message
            return;
        }

        // Should be an object message
        if (!(message instanceof ObjectMessage)) {
            return;
        }

        try {
            objMsg = (ObjectMessage) message;
            logMessage = (NetLoggerMessage) objMsg.getObject();
            // The type travels as the message-type string property, not inside the object, and
            // must match a LoggerType constant name exactly.
            msgTypeName = (String) objMsg.getObjectProperty("message-type");
            if (msgTypeName == null) {
                debugLog.warn("No message type key passed for log msg: {0}",
                        logMessage.getLogRecord().getLoggerName());
                return;
            }
            msgType = Enum.valueOf(LoggerType.class, msgTypeName);
            switch (msgType) {
            case cfwUpgradeLogger:
            case driveUpgradeLogger:
            case iomServiceLogger:
            case auditLogLogger:
            case nvsramUpgradeLogger:
            case batchLogger:
            case systemReplLogger:
            case cfwBatchUpgradeLogger:
            case systemConfigLogger:
                // Log types leave mcrRecordService null, which routes them to the database branch
                // below.
                break;
            case cfwUpgradeTimestamp:
            case driveUpgradeTimestamp:
            case iomServiceTimestamp:
            case nvsramUpgradeTimestamp:
                // Timestamp types go to MCR instead of the database. The record key is the type
                // name and the value is the record's millis as a decimal string, which
                // getTimestampRecord parses back. A timestamp of a device removed since it was
                // sent is dropped, as the database branch below drops records of unknown devices.
                if (deviceManager.getDevice(logMessage.getDeviceID()) == null) {
                    return;
                }
                mcrRecordService = new PersistentRecordsImpl(logMessage.getDeviceID());
                break;
            default:
                debugLog.warn("Unknown message received {0}", msgType);
                return;
            }
        } catch (JMSException jmse) {
            debugLog.error("Exception processing inbound Logger message", jmse);
        }
        if (mcrRecordService != null) {
            long newTimestamp = logMessage.getLogRecord().getMillis();
            PersistentRecordCreateRequest request = new PersistentRecordCreateRequest();
            request.setKey(msgTypeName);
            request.setValue(String.valueOf(newTimestamp));
            try {
                mcrRecordService.createRecord(request);
            } catch (Exception e) {
                debugLog.error("Error persisting timestamp record", e);
            }
        } else {
            StorageDevice dev = null;
            String deviceId = "";

            if (null != logMessage) {
                deviceId = logMessage.getDeviceID();
                dev = deviceManager.getDevice(deviceId);
            }

            // Records are kept only for a device the manager knows, or for the fixed id that
            // handleDeleteRecords also uses for a null device; anything else is dropped without a
            // log line. A null logMessage leaves deviceId empty, which fails both tests.
            if (null != dev || deviceId.equalsIgnoreCase("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc")) {
                // Persist to the Berkeley DB
                Executor ex = DatabaseExecutor.getPool();
                if (msgType != null) {
                    LoggerType loggerType = msgType;
                    NetLoggerMessage msg = logMessage;
                    // Persisting is handed to DatabaseExecutor so the JMS listener thread does not
                    // wait on the database; the locals are copied because the lambda needs
                    // effectively final values.
                    ex.execute(() -> persistLogMessage(loggerType, msg));
                }
            }
        }
    }

    /**
     * Processes a Logger message to be persisted into the database
     * 
     * @param messageType
     *            LoggerType of the message
     * @param logMessage
     *            The inbound logger message
     */
    private void persistLogMessage(LoggerType messageType, NetLoggerMessage logMessage) {
        // The millis serve here only to identify the record in the error log.
        Long sequenceNumber = logMessage.getLogRecord().getMillis();
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            LogRecord record = new LogRecord(logMessage.getDeviceID(), messageType, logMessage);
            dataManager.putRecord(record);
        } catch (DatabaseException e) {
            debugLog.error("Failed to insert Log record: type {}, sequenceNumber {}, exception {}",
                messageType.getName(), sequenceNumber, e);
        }
    }

    /**
     * Run maintenance on the BDB to cleanup and remove old content
     * 
     * @param device
     *            The device to check content for
     * @param type
     *            The type to check
     */
    private void purgeOldContent(@Nullable StorageDevice device, LoggerType type) {
        if (type.isTimestampRecord()) { // Log records only, no timestamps
            debugLog.debug("Not purging logger type {}, it is a timestamp record and uses MCR", type.getName());
            return;
        }

        boolean isAuditLogger = type == LoggerType.auditLogLogger;
        if (isAuditLogger) {
            // The audit cap comes from the stored audit configuration, loaded asynchronously. The
            // callback runs on DatabaseExecutor, so this method returns before any audit purge
            // happens.
            ListenableFuture<AuditLogConfiguration> future = auditLogService.loadConfiguration();
            Futures.addCallback(future, new FutureCallback<AuditLogConfiguration>() {

                @Override
                public void onSuccess(@Nullable AuditLogConfiguration result) {
                    if (result == null) {
                        debugLog.error("Failed to load audit log configuration");
                        return;
                    }

                    int maxSize = result.getAuditLogMaxRecords();
                    boolean isPreventAccess = AuditLogConfiguration.FullPolicy.preventSystemAccess
                            .equals(result.getAuditLogFullPolicy());
                    // The deferred-operation check gets the audit cap and is reached only from
                    // this audit path.
                    checkDeferredDbOperations(maxSize);
                    handleDeleteRecords(device, type, maxSize, isPreventAccess);
                }

                @Override
                public void onFailure(Throwable t) {
                    debugLog.error("Error loading audit log configuration", t);
                }
            }, DatabaseExecutor.getPool());
        } else {
            // Other types use their fixed getMaxMessages cap and never take the prevent-access
            // path.
            handleDeleteRecords(device, type, type.getMaxMessages(), false);
        }
    }

    private DataManagerV2<LogRecordKey, LogRecord> getDataManager() {
        DataManagerV2Factory.Builder<LogRecordKey, LogRecord> builder = DataManagerV2Factory
                .getInstance(LogRecordKey.class, LogRecord.class);

        // The flag is read once when the manager is built, not for each operation.
        if (deferredDbOpsEnabled.get()) {
            builder.withPreserveFailedOps();
        }

        return builder.build();
    }

    private SecondaryLookup<LogRecordAttributes> makeLoggerQuery(String arrayId, LoggerType type) {
        return LogRecordAttributes.getLogRecordSecondaryLookup(arrayId, type);
    }

    private void handleDeleteRecords(@Nullable StorageDevice device, LoggerType type, int maxSize,
            boolean isPreventAccess) {

        String deviceId;
        if (device == null) {
            // On embedded a null device has no id to clean. Otherwise null stands for the proxy
            // entries, stored under the fixed id.
            if (deviceManager.isEmbedded()) {
                debugLog.warn("Embedded cannot cleanup records for a null storage device");
                return;
            }

            debugLog.debug("StorageDevice is null and assuming proxy, clearing entries using deviceId={} type={}",
                "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc", type.getName());
            deviceId = "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc";
        } else {
            deviceId = device.getId();
        }

        // Timestamp types have no lock in recordLocks, hence the null checks; purgeOldContent
        // returns before reaching here for them. The write lock keeps purges of one type apart,
        // because audit purges run later on DatabaseExecutor and can overlap the next minute's
        // run.
        ReadWriteLock purgeLock = recordLocks.get(type);
        try {
            if (purgeLock != null) {
                purgeLock.writeLock().lock();
            }

            long recordCount = countRecords(deviceId, type);
            // With 12,000 stored records and a cap of 10,000, the excess is 2,000; at or below the
            // cap nothing is purged.
            long excessRecordCount = recordCount - maxSize;
            if (excessRecordCount > 0) {
                if (isPreventAccess) { // Transition to overwrite
                    // Purge 30% of the maximum plus another thousand records
                    excessRecordCount = (int) (maxSize * .30) + 1000;
                    debugLog.warn("{} log is full, transitioning to overWrite to purge records", type);

                    // One policy-change message is sent before the purge and a second one after
                    // it. If purgeRecords throws, the catch below is reached before the second
                    // message is sent.
                    AuditLogConfiguration.FullPolicy policy = AuditLogConfiguration.FullPolicy
                            .fromFwPolicy(SecurityAuditLogFullPolicy.manualClear);
                    InternalMessageDesc desc = auditLogService.buildPolicyChangeMessage(policy);
                    auditLogService.sendInternalMessage(device, desc, true);
                }

                // Ready to delete
                long numToRemove = excessRecordCount;
                long deleted = purgeRecords(deviceId, type, numToRemove);
                debugLog.info("Number of records to purge / number of records actually purged: {}/{}", numToRemove,
                        deleted);

                if (isPreventAccess) { // Transition back
                    debugLog.warn("{} log purge complete, transitioning back to preventSystemAccess", type);
                    AuditLogConfiguration.FullPolicy policy = AuditLogConfiguration.FullPolicy
                            .fromFwPolicy(SecurityAuditLogFullPolicy.overwrite);
                    InternalMessageDesc desc = auditLogService.buildPolicyChangeMessage(policy);
                    auditLogService.sendInternalMessage(device, desc, true);
                }
            }
        } catch (DatabaseException e) {
            debugLog.warn("Error occurred purging keys from device={} and type={}", deviceId, type, e);
        } finally {
            if (purgeLock != null) {
                purgeLock.writeLock().unlock();
            }
        }
    }

    /**
     * Get matching records and delete
     * 
     * @param arrayId
     *            ArrayId (UUID) of the component (client) or server uuid for embedded components
     * @param type
     *            LoggerType
     * @param numberToRemove
     *            Max number to remove
     * @return Number of records removed
     */
    private long purgeRecords(String arrayId, LoggerType type, long numberToRemove) {
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            // Get key set and cursor, using a transaction since we are mutating the database
            Transaction transaction = dataManager.withTransaction("Purge log records");
            try {
                long deletedCount = dataManager.streamKeys(makeLoggerQuery(arrayId, type), null, null, false,
                        stream -> {
                            // limit stops after numberToRemove keys, and peek deletes each key as
                            // it is counted, so the result is the number of deletions made.
                            return stream.limit(numberToRemove).peek(dataManager::deleteRecord).count();
                        });

                transaction.commit();
                return deletedCount;
            } finally {
                transaction.abort();
            }
        }
    }

    private void checkDeferredDbOperations(int maxSize) {
        long timeStamp = System.currentTimeMillis();
        // The check runs only on embedded instances; elsewhere the flag keeps its current value.
        // At least DEFERRED_DB_OPS_DELAY_MS (3,600,000 ms, one hour) must pass between checks. The
        // first call always checks because the timestamp starts at 0.
        if (!deviceManager.isEmbedded() || (deferredDbOpsTimeStamp + DEFERRED_DB_OPS_DELAY_MS > timeStamp)) { // Delay
            return;
        }
        deferredDbOpsTimeStamp = timeStamp;
        try (DataManagerV2<Long, DeferredDatabaseOperation> dataManager = DataManagerV2Factory
                .getInstance(Long.class, DeferredDatabaseOperation.class).build()) {
            String valueClass = LogRecord.class.getCanonicalName();
            long count = dataManager.streamRecords(null, null, false, stream -> stream //
                    .filter(record -> record.getDeletedType().equals(valueClass)) //
                    .count());
            // Preserving failed operations stays on only while the deferred LogRecord deletions
            // number no more than the audit cap; with a cap of 1,000, 1,001 pending turns it off.
            // getDataManager reads the flag as each data manager is built, so a change affects
            // only managers built afterwards.
            boolean enabled = count <= maxSize;
            debugLog.debug("Logger deferred operation check, count: {}, enabled: {}, elapsed: {}", count, enabled,
                    System.currentTimeMillis() - timeStamp);
            boolean previous = deferredDbOpsEnabled.getAndSet(enabled);
            if (previous != enabled) {
                debugLog.warn("Logger deferred database operations state change, enabled: {}, count: {}", enabled,
                        count);
            }
        } catch (Exception e) {
            debugLog.warn("Failed to get count of deferred logger records", e);
        }
    }

    /**
     * Get timestamp record from MCR
     * 
     * @param msgType
     *            LoggerType
     * @param deviceID
     *            The device ID
     * @return The timestamp or null if not persisted
     */
    private Long getTimestampRecord(LoggerType msgType, String deviceID) {
        PersistentRecordsImpl mcrRecordService = new PersistentRecordsImpl(deviceID);
        PersistentRecordResponse response = null;
        Long timestamp = null;
        // A SanModelException counts as no stored record and is not logged. Other failures are
        // logged and also give null.
        try {
            response = mcrRecordService.readRecord(msgType.getName());
        } catch (SanModelException e) {
            // Ignored
        } catch (Exception e) {
            debugLog.error("Error reading timestamp record from MCR", e);
        }
        if (response != null && response.getValue() != null) {
            try {
                // A stored value that is not numeric gives null rather than an exception.
                timestamp = Long.valueOf(response.getValue());
            } catch (NumberFormatException nfe) {
                timestamp = null;
            }
        }
        return timestamp;
    }

    /**
     * The user should pass in a logger type and if applicable this method will retrieve all records
     * that match that logger type and organize them into their respective log context.
     * 
     * @param logMessageType
     *            The type of log record to filter by
     * @param arrayId
     *            ArrayId (UUID) of the component (client) or server uuid for embedded components
     * @param recStart
     *            The starting record index
     * @param recEnd
     *            The end record index
     * @return List of {@link NetLoggerMessage}'s that match the specified log type
     */
    public List<NetLoggerMessage> readLogRecords(LoggerType logMessageType, String arrayId, Integer recStart,
            Integer recEnd) throws NetworkLoggerException {
        if (!dbUsable) {
            // getFormattedRecords turns this null into an empty list.
            return null;
        }
        // LinkedHashMap keeps contexts in the order first seen in the stream, and addFirst
        // reverses the stream order within each context.
        Map<String, Deque<NetLoggerMessage>> contextMap = new LinkedHashMap<String, Deque<NetLoggerMessage>>();
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            dataManager.streamRecords(makeLoggerQuery(arrayId, logMessageType), null, null, false, stream -> {
                stream //
                        .filter(record -> record.getArrayId().equals(arrayId)) //
                        .map(SerializedEntity::getValue) //
                        .forEach(entry -> {
                            String context = entry.getLogContext();
                            Deque<NetLoggerMessage> logs = contextMap.get(context);
                            if (logs == null) {
                                logs = new ArrayDeque<NetLoggerMessage>();
                                contextMap.put(entry.getLogContext(), logs);
                            }
                            logs.addFirst(entry);
                        });
                return null;
            });
        } catch (DatabaseException e) {
            throw new NetworkLoggerException(e);
        }
        /**
         * At this point the map holds all entries starting from the newest in order to the oldest
         * and the final log list is unsorted, so iterate over the context queues and building a
         * sorted list
         */
        List<NetLoggerMessage> records = new ArrayList<NetLoggerMessage>();
        for (Deque<NetLoggerMessage> contextLogs : contextMap.values()) {
            records.addAll(contextLogs);
        }
        // recStart and recEnd are subList bounds, both clamped to the record count; recEnd is
        // exclusive and recStart must not exceed it. With 25 records, 0 and 10 return records 0
        // to 9, 20 and 50 return 20 to 24, and 30 and 40 return none.
        return records.subList(Math.min(recStart, records.size()), Math.min(recEnd, records.size()));
    }

    /**
     * Provides list of logged messages in displayable (localized) format
     * 
     * @param logMessageType
     *            LoggerType
     * @param deviceID
     *            the device
     * @param recStart
     *            the record number to start at
     * @param recEnd
     *            the record number to end at
     * @param locale
     *            the locale for the description
     * @return A list of LocalizedLogMessage entities matching the criteria
     */
    public List<LocalizedLogMessage> getFormattedRecords(LoggerType logMessageType, String deviceID, int recStart,
            int recEnd, Locale locale) throws NetworkLoggerException {
        String resourceName = logMessageType.getResourceName();
        boolean resourceFound = true;
        ResourceBundle bundle = null;

        resourceName = NetworkLoggerService.class.getPackage().getName() + "." + resourceName;

        Formatter formatter = new SimpleFormatter();
        try {
            bundle = ResourceBundle.getBundle(resourceName, locale);
        } catch (MissingResourceException e) {
            resourceFound = false; // Failed to find bundle -- will generate fallback below
            debugLog.error("Unable to find bundle: " + resourceName, e);
        }

        List<NetLoggerMessage> list = readLogRecords(logMessageType, deviceID, recStart, recEnd);

        List<LocalizedLogMessage> formattedList = new ArrayList<LocalizedLogMessage>();

        if (!resourceFound) {
            // With an empty bundle every key lookup misses, so formatMessage falls back to the raw
            // message text.
            bundle = new ListResourceBundle() {
                @Override
                protected Object[][] getContents() {
                    return new Object[0][];
                }
            };
        }

        if (list == null) { // Nothing read, return an empty list
            return formattedList;
        }

        for (NetLoggerMessage msg : list) {
            java.util.logging.LogRecord lg = msg.getLogRecord();
            lg.setResourceBundle(bundle);
            Date date = new Date(lg.getMillis());
            // Each record's logger name must be a LoggerType constant name, or valueOf throws
            // IllegalArgumentException.
            LoggerType type = Enum.valueOf(LoggerType.class, lg.getLoggerName());
            LocalizedLogMessage locMsg = new LocalizedLogMessage(type, date, formatter.formatMessage(lg),
                    msg.getLogContext(), lg.getSequenceNumber());
            if (type == LoggerType.systemReplLogger) { // Localize system replication msgs
                SysReplicationService.localizeLoggerMessage(locMsg, locale);
            }
            if (type == LoggerType.cfwBatchUpgradeLogger) {
                CFWBatchUpgradeService.localizeLoggerMessage(locMsg, locale);
            }
            formattedList.add(locMsg);
        }
        return formattedList;
    }

    /**
     * Returns the stored timestamp from MCR
     * 
     * @param timestampType
     *            LoggerType
     * @param deviceID
     *            Device ID to fetch timestamp for
     * @return The Long timestamp value (milliseconds)
     */
    public Long readTimeStamp(LoggerType timestampType, String deviceID) {
        Long timestampRecord = null;
        if (!dbUsable) {
            return timestampRecord;
        }
        timestampRecord = getTimestampRecord(timestampType, deviceID);

        return timestampRecord;
    }

    private void scheduleMaint() {
        // The full cleanup first runs 24 hours after start and then 24 hours after each run ends.
        // The audit cleanup starts after 3 minutes and repeats one minute after each run. A fixed
        // delay keeps a task from overlapping itself, but audit purges finish later on
        // DatabaseExecutor.
        pool.scheduleWithFixedDelay(this, MAINT_HOURS, MAINT_HOURS, TimeUnit.HOURS);
        pool.scheduleWithFixedDelay(this::runAuditLogMaint, 3, 1, TimeUnit.MINUTES);
    }

    @Override
    public void run() {
        debugLog.debug("Cleaning up all logger types");
        cleanupContent(Arrays.asList(LoggerType.values()));
    }

    public void runAuditLogMaint() {
        debugLog.debug("Cleaning up LoggerType.auditLogLogger");
        cleanupContent(Collections.singletonList(LoggerType.auditLogLogger));
    }

    /**
     * Cleanup content for loaded array and proxy storage devices
     */
    private void cleanupContent(List<LoggerType> loggerTypes) {
        // Run maintenance on the embedded -- if applicable embedded device will be null
        if (!deviceManager.isEmbedded()) {
            // On a non-embedded instance the null device stands for the proxy's own records,
            // purged under the fixed id before the paired arrays.
            for (LoggerType loggerType : loggerTypes) {
                purgeOldContent(null, loggerType);
            }
        }

        // Now run for the paired arrays
        deviceManager.getDevices().forEach(device -> {
            for (LoggerType loggerType : loggerTypes) {
                debugLog.debug("Calling purgeOldContent for device {} and logger type {}", device.getId(),
                        loggerType.getName());
                purgeOldContent(device, loggerType);
            }
        });
    }

    @Override
    public List<String> getLogMessages(String logType, String deviceID, int startRecord, int endRecord)
            throws Exception {
        List<String> msgList = new ArrayList<String>();
        boolean printUsage = false;
        LoggerType type = null;
        StringBuffer sb = new StringBuffer();

        // An endRecord equal to startRecord passes, and the result holds only the header line.
        if (startRecord < 0 || endRecord < startRecord) {
            printUsage = true;
        }
        if (deviceManager.getDevice(deviceID) == null) {
            printUsage = true;
        }

        try {
            type = Enum.valueOf(LoggerType.class, logType);
        } catch (Exception e) {
            printUsage = true;
        }

        if (printUsage) {
            msgList.add("getLogMessages(LoggerType, deviceID, startRecord, endRecord)");
            sb.append("LoggerTypes: ");
            // The usage text lists only log types, since timestamp types cannot be read through
            // this method.
            for (LoggerType lt : LoggerType.values()) {
                if (!lt.isTimestampRecord()) {
                    sb.append(lt.getName());
                    sb.append(" ");
                }
            }
            msgList.add(sb.toString());
            return msgList;
        }

        List<LocalizedLogMessage> messages = getFormattedRecords(type, deviceID, startRecord, endRecord,
                Locale.forLanguageTag("en"));

        msgList.add(String.format("DeviceID:%s, LoggerType:%s", deviceID, type.getName()));

        for (LocalizedLogMessage msg : messages) {
            sb.setLength(0);
            sb.append("RecNo: " + msg.getRecordId() + "; ");
            sb.append("timestamp: " + msg.getTimestamp().toString() + "; ");
            sb.append("Msg: " + msg.getMessageText() + "; ");
            sb.append("Context: " + msg.getContext());
            msgList.add(sb.toString());
        }
        return msgList;
    }

    @Override
    public List<String> getAllTimestamps(String deviceID) {
        List<String> timestamps = new ArrayList<String>();
        if (deviceManager.getDevice(deviceID) == null) {
            return Arrays.asList(new String[] { "getAllTimestamps(deviceID)" });
        }
        for (LoggerType lt : LoggerType.values()) {
            if (lt.isTimestampRecord()) {
                try {
                    Long ts = getTimestampRecord(lt, deviceID);
                    String value = lt.getName() + ":"
                            + ObjectMapperFactory.getObjectMapper().writeValueAsString(ts == null ? "null" : new Date(ts))
                            + "\n";
                    timestamps.add(value);
                } catch (JsonProcessingException e) {
                    debugLog.error("Error parsing date ", e);

                }
            }
        }
        return timestamps;
    }

    public long countRecords(String arrayId, LoggerType type) throws DatabaseException {
        try (DataManagerV2<LogRecordKey, LogRecord> dataManager = getDataManager()) {
            // Each call opens and closes its own data manager.
            return dataManager.countRecords(makeLoggerQuery(arrayId, type));
        }
    }

    @Override
    public List<String> getNumberLoggedRecords() throws DataManagerException {
        List<String> listOfCounts = new ArrayList<String>();
        // Only devices the manager returns are counted; records under the fixed proxy id are not
        // listed.
        for (StorageDevice device : deviceManager.getDevices()) {
            for (LoggerType lt : LoggerType.values()) {
                if (!lt.isTimestampRecord()) {
                    long recordCount = countRecords(device.getId(), lt);
                    String value = String.format("deviceID:%s, logType:%s, records:%d", device.getId(), lt.getName(),
                            recordCount);
                    listOfCounts.add(value);
                }
            }
        }
        return listOfCounts;
    }

    @Override
    public String logNewRecord(String logType, String deviceID, String logMsg) {
        boolean printUsage = false;
        LoggerType type = null;
        StringBuffer sb = new StringBuffer();

        if (deviceManager.getDevice(deviceID) == null) {
            printUsage = true;
        }

        try {
            type = Enum.valueOf(LoggerType.class, logType);
        } catch (Exception e) {
            printUsage = true;
        }

        if (printUsage) {
            sb.append("logNewRecord(logType, deviceID, logMsg)\n");
            sb.append("LoggerTypes: ");
            // This usage text lists every type, timestamp types included.
            for (LoggerType lt : LoggerType.values()) {
                sb.append(lt.getName());
                sb.append(" ");
            }
            return sb.toString();
        }

        LoggerWithContext logger = NetworkLoggerFactory.getInstance().getLogger(type);
        // The context and device id are set before log so that the new record carries them.
        logger.generateAndSetContext();
        logger.setDeviceID(deviceID);
        logger.log(Level.INFO, logMsg);
        return "success";
    }

    @Override
    public void compactDB() {
        // submit to pool to execute asynchronously
        deviceManager.getThreadPool().execute(this);
    }
}
