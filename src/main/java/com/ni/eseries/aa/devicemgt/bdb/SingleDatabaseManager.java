/*
 * Runs one transactional Berkeley DB JE environment from a single data directory and, on embedded
 * devices, keeps it in step with the alternate controller. The constructor gives an
 * EnvironmentManager a config supplier and a chain of startup tasks (storage-system scan, upgrade
 * and, when embedded, the sync schedule and brokers), starts it asynchronously, then registers JMX
 * beans once it runs. Accessors block in ensureRunning until startup has finished. Two JMS
 * listeners cooperate: the orchestration broker trades coordination tokens and schedules full
 * synchronizations, and the redirection broker applies database operations sent by the alternate,
 * queuing pulls to run one at a time. Sync state is shared through isSynchronized, synchronizing
 * and the monitor-guarded scheduledFullSynchronization future.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.bdb.model.DBVolumeTagRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.KeyValueCounter;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.LogRecordKey;
import com.ni.eseries.aa.devicemgt.bdb.model.MelEventsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.MelEventsRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsKey;
import com.ni.eseries.aa.devicemgt.bdb.model.StatisticsRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.StorageSystemRecord;
import com.ni.eseries.aa.devicemgt.bdb.model.VolumeTagKey;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.WriteRedirectionFactory;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperation;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.DatabaseOperationTypes;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.OrchestrationPackage;
import com.ni.eseries.aa.devicemgt.bdb.restapiinternal.models.ReplicationConnectionException;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.cluster.ConnectivityEventType;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseError;
import com.ni.eseries.aa.devicemgt.model.exceptions.DatabaseErrorCode;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.beans.KeyValuePair;
import com.ni.eseries.aa.restapi.beans.WorkloadModel;
import com.ni.eseries.aa.utils.SmileUtility;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.EnvironmentFailureException;
import com.sleepycat.je.ExceptionEvent;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.config.EnvironmentParams;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.model.PrimaryKey;

import java.io.Closeable;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.activemq.command.ActiveMQTopic;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database manager for environments where there is a single BDB data directory. On embedded systems it also
 * coordinates write redirection and full synchronization with the alternate controller.
 */
public class SingleDatabaseManager implements DatabaseManager, SingleDatabaseManagerMXBean
{
  public final static Logger LOG = LoggerFactory.getLogger(SingleDatabaseManager.class);
    
  /**
   * Owns the single environment; every accessor waits on it through ensureRunning, and close shuts
   * it down last, after the brokers.
   */
  private final EnvironmentManager manager;
  
  /**
   * Delay in minutes before the first sync attempt when scheduled from an orchestration message.
   */
  private static final long INIT_SYNC_WAIT_MIN = 2;
  /**
   * Fixed delay in minutes between repeated sync attempts; the job repeats until one attempt
   * succeeds and cancels it.
   */
  private static final long SYNC_WAIT_MIN = 1;
  
  /**
   * Set true only when runFullSynchronization finishes all four classes, set false on any sync
   * failure, and sent to the alternate in every orchestration package.
   */
  private AtomicBoolean isSynchronized = new AtomicBoolean(false); 
  
  /**
   * Created lazily on the first getErrorHandler call.
   */
  private DataManagerErrorHandler errorHandler;

  /**
   * Only setupStatusListeners creates the brokers, so both stay null on non-embedded instances;
   * close checks for that.
   */
  @Nullable
  private WriteRedirectionBroker redirectionBroker;

  @Nullable
  private WriteOrchestrationBroker writeOrchestrationBroker;

  /**
   * Maps each value class to its key class for the DataManagerV2 beans registered in initMBeans;
   * getInstance takes the key first, so the pair is used reversed there.
   */
  private final Map<Class<?>, Class<?>> entityMap = ImmutableMap.<Class<?>, Class<?>>builder()
    .put(StatisticsRecord.class, StatisticsKey.class)
    .put(MelEventsRecord.class, MelEventsKey.class)
    .put(DBVolumeTagRecord.class, VolumeTagKey.class)
    .put(WorkloadModel.class, String.class)
    .put(StorageSystemRecord.class, String.class)
    .put(LogRecord.class, LogRecordKey.class)
    .build();

  // Hard coded run every 24 hours.
  private static final long SYNC_SCHEDULE_HOURS = 24L;

  /**
   * Runs only as the last embedded startup task, after the scan and upgrade have finished.
   */
  private void setupStatusListeners() {
    // A controller that was offline may have missed replicated writes, which would make the databases
    // inconsistent, so a full sync is scheduled regularly every 24 hours.
    DatabaseExecutor.getPool().scheduleWithFixedDelay(() -> {
      // A tick that finds the link down is skipped, not retried; the next attempt comes at the
      // following 24-hour tick.
      if (ClusterManagerFactory.getAltMessageBrokerClient().isConnected()) {
        LOG.debug("Initiated a scheduled database sync operation.");
        // A zero delay makes the first attempt run at once; if a sync job already exists this call
        // does nothing.
        scheduleSynchronization(0);
      } else {
        LOG.warn(
            "We attempted to run a regularly schedule database sync, but the link to the alternate is unavailable.");
      }
    }, SYNC_SCHEDULE_HOURS, SYNC_SCHEDULE_HOURS, TimeUnit.HOURS);

    LOG.debug("Scheduled the database sync operation.");

    instantiateBrokers();
  }

  private void instantiateBrokers() {
    LOG.debug("Instantiating the writeRedirection Brokers.");

    // The null checks make repeated calls harmless, so each broker subscribes to its topic only
    // once per manager.
    if (redirectionBroker == null) {
      redirectionBroker = new WriteRedirectionBroker();
    }

    if (writeOrchestrationBroker == null) {
      writeOrchestrationBroker = new WriteOrchestrationBroker(this);
    }
  }
  
  /**
   * Returns as soon as startup is launched; the environment, startup tasks and bean registration
   * all finish on background threads.
   */
  SingleDatabaseManager(Path databaseHome) {
    // Always wrapped as present, so EnvironmentManager always gets a path to je.properties in the
    // servlet working directory.
    Optional<Path> configFile = Optional.of(Paths.get(InitServlet.getWorkingDirectory(), "je.properties"));
    boolean embedded = DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded();
    Properties props = DeviceManagerFactory.getInstance().getDeviceManager().getConfiguredProperties();
    // These preload keys are only logged here, showing false when unset.
    LOG.info("DB preload disk stats: {}", props.getProperty("db.preload.disk.stats", "false"));
    LOG.info("DB preload volume stats: {}", props.getProperty("db.preload.volume.stats", "false"));
    LOG.info("DB preload audit log stats: {}", props.getProperty("db.preload.audit.log", "false"));
    // A supplier rather than a config object, so EnvironmentManager can build a fresh config
    // whenever it asks for one.
    Supplier<EnvironmentConfig> configSupplier = () -> {
      EnvironmentConfig envConfig = new EnvironmentConfig();
      // Transactions are on for the named transactions used below; a lock wait gives up after 5
      // seconds instead of blocking forever, and JE statistics collection is off.
      envConfig.setAllowCreate(true)
               .setTransactional(true)
               .setLockTimeout(5L, TimeUnit.SECONDS)
               .setConfigParam(EnvironmentParams.ENV_EXPOSE_USER_DATA.getName(), "true")
               .setConfigParam("com.sleepycat.je.util.ConsoleHandler.level", "ALL")
               .setConfigParam("com.sleepycat.je.util.FileHandler.level", "ALL")
               .setConfigParam("je.stats.collect", "false")
               .setExceptionListener((ExceptionEvent event) -> {
                 // The listener only logs; it neither rethrows nor stops the environment.
                 LOG.warn("Exception thrown in thread={}. Exception Message: {}",
                          event.getThreadName(), event.getException().getMessage());
              })
              .setConfigParam("je.freeDisk", DataManagerParams.DEFAULT_FREE_DISK_MINIMUM_BYTES)
              .setCachePercentVoid(5);
      // Embedded devices also cap total disk use and limit eviction to a single thread.
      if (embedded) {
        envConfig.setMaxDisk(DataManagerParams.EMBEDDED_MAX_DISK_UTILIZATION_BYTES);
        envConfig.setConfigParam("je.evictor.maxThreads", "1");
      }
      return envConfig;
    };
    
    // Both lambdas ignore the Environment they receive and reach the database through the
    // factories and this.manager.
    Consumer<Environment> scanStorageSystem = (store) -> scanStorageSystems();
    Consumer<Environment> upgrade = (store) -> handleUpgrade(embedded);
    
    Optional<Consumer<Environment>> startupTasks;
    if (embedded) {
      Consumer<Environment> setupReplicationListeners = (store) -> setupStatusListeners();
      // Setup the Replication status listeners if we are embedded.
      startupTasks = Optional.of(scanStorageSystem.andThen(upgrade)
                                                  .andThen(setupReplicationListeners));
    } else {
      startupTasks = Optional.of(scanStorageSystem.andThen(upgrade));
    }
    manager = new EnvironmentManager(databaseHome, 1, configFile, configSupplier, startupTasks);
    // startAsync returns at once; nothing in this constructor waits for the database.
    manager.startAsync();
    
    // Registration waits on a pool thread so the constructor never blocks; if startup fails,
    // awaitRunning throws and only a message is logged, without the exception.
    DatabaseExecutor.getPool().submit(() -> {
      try {
        manager.awaitRunning();
        LOG.debug("Initializing the MBeans for the DatabaseManager.");
        initMBeans();
      } catch (Exception e) {
        LOG.error("Failed to initialize MBeans for DatabaseManager[s].");
      }
    });
  }

  /**
   * A missing stored version counts as version 0, so a fresh database starts from the lowest
   * version performUpgrade knows.
   */
  private void handleUpgrade(boolean embedded) {
    int currentDatabaseVersion = this.manager.getDatabaseVersion() != null
                                 ? this.manager.getDatabaseVersion().getVersion()
                                 : 0;
    // try-with-resources closes the upgrade manager even when performUpgrade throws; in that case
    // no new version is stored.
    try (DatabaseUpgrade upgradeManager = new DatabaseUpgrade(embedded, currentDatabaseVersion)) {
      int version = upgradeManager.performUpgrade();
      
      // Wait until the environment is running before recording the new version.
      this.ensureRunning();
      
      // Stores the version performUpgrade returned, so the next startup reads it as
      // currentDatabaseVersion.
      this.manager.setDatabaseVersion(version);
    }
  }
    
  /**
   * Makes the StorageSystemRecord table mirror the device manager's list, in two phases: put every
   * known device, then delete records whose device is gone.
   */
  private static void scanStorageSystems() {
    LOG.info("Scanning for persistent storage-systems");
    try (DataManagerV2<String, StorageSystemRecord> dataManager =
             DataManagerV2Factory.getInstance(String.class, StorageSystemRecord.class)
              .withUseRedirectionStub()
              .build()) {
      DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
      deviceManager.getDevices().forEach((StorageDevice device) -> {
        LOG.debug("Adding array: {}(id: {}) to database", device.getMetaData().getArrayName(), device.getId());
        // Putting every current device first means the purge below only ever sees devices that
        // have been removed.
        dataManager.putRecord(new StorageSystemRecord(device.getId()));
      });
      // This fixed id is written on every scan and excluded from the purge below, so it is never
      // removed.
      dataManager.putRecord(new StorageSystemRecord("b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc"));
    
      Transaction transaction = dataManager.withTransaction("Purge removed systems", null);
      try {
        dataManager.streamRecords(null, null, false, (stream) -> {
          stream.forEach((storageSystem) -> {
            LOG.debug("Array {} is in database", storageSystem.getArrayId());
            String id = storageSystem.getArrayId();
            // Example: if the table holds A and B and the device manager knows only A, B is
            // deleted; the fixed id stays even though no device has it.
            if (deviceManager.getDevice(id) == null && !"b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc".equals(id)) {
              LOG.info("Removing {} from database", storageSystem.getArrayId());
              dataManager.deleteRecord(storageSystem.getArrayId());
            }
          });
          return null;
        });
        transaction.commit();
      } finally {
        transaction.abort();
      }
    }
  }
  
  /**
   * Manually schedules a full synchronization. This is mostly useful for unit testing and only applies to
   * embedded instances.
   */
  @Override
  @VisibleForTesting
  public void triggerFullSynchronization() throws Exception {
    // Non-embedded instances have no alternate, so nothing is scheduled and the call only logs.
    if (DeviceManagerFactory.getInstance().getDeviceManager().isEmbedded()) {
      LOG.info("User manually initiated a full synchronization.");
      scheduleSynchronization(0);
    } else {
      LOG.info("User manually initiated a full synchronization, but it is not applicable for this instance.");
    }
  }

  @Override
  public boolean isSynchronized() {
        return isSynchronized.get();
  }
  
  // Handle a full synchronization task running and being scheduled entirely independently. If we're synchronizing
  // and it hasn't been cancelled, ignore. Worst case we double run.
  private AtomicBoolean synchronizing = new AtomicBoolean();
  @GuardedBy("this")
  private Future<?> scheduledFullSynchronization = null;
  /**
   * Example: an orchestration message passes 2, so the first attempt runs 2 minutes later and then
   * every 1 minute until one succeeds. While a job exists, later calls are ignored, so a new delay
   * never replaces the one already set.
   */
  private synchronized void scheduleSynchronization(long initialDelay) {
    if (scheduledFullSynchronization == null) {
      scheduledFullSynchronization = DatabaseExecutor.getPool().scheduleWithFixedDelay(this::syncSystems,
          initialDelay, SYNC_WAIT_MIN, TimeUnit.MINUTES);
      LOG.debug("Successfully scheduled a synchronization operation.");
    } else {
      LOG.debug("A synchronization was attempted, but one is already scheduled.");
    }
  }

  private synchronized void cancelScheduledSynchronization() {
    LOG.debug("Cancelling a scheduled synchronization task.");
    if (scheduledFullSynchronization != null) {
      // Cancel it, but if it has already started by the time we call,
      // we'll have
      // two jobs running concurrently and the second will be rejected by
      // synchronizing.
      scheduledFullSynchronization.cancel(false);
    }
    // Cleared even when nothing was scheduled, so the next scheduleSynchronization call always
    // creates a fresh job.
    scheduledFullSynchronization = null;
  }

  /**
   * Each call is one attempt; the surrounding job repeats it every SYNC_WAIT_MIN minutes.
   */
  private void syncSystems() {
    LOG.info("Running a full database synchronization with the alternate.");
    if (synchronizing.compareAndSet(false, true)) {
      if (ClusterManagerFactory.getAltMessageBrokerClient().isConnected()) {
        try {
          runFullSynchronization();
          // Success ends the repeating job from inside itself; cancel(false) does not interrupt
          // the run in progress.
          cancelScheduledSynchronization();
        } catch (ReplicationConnectionException e) {
          // After a failure the job stays scheduled and retries a minute later, and the false flag
          // is what the next orchestration package reports.
          LOG.warn("Unable to perform the full sync from the alternate due to a connection error.");
          this.isSynchronized.set(false);
        } catch (Exception e) {
          LOG.warn("We encountered an unexpected exception performing the database sync.", e);
          this.isSynchronized.set(false);
        }
      } else {
        // Without a connection the flag is left as it was and the job retries a minute later; a
        // disconnect event cancels it separately.
        LOG.info("We currently don't have a connection to the alternate, rescheduling.");
      }
      // Reset outside the try so any caught failure still frees the guard for the next attempt.
      this.synchronizing.set(false);
    } else {
      LOG.info("A database synchronization is already in progress.");
    }
  }

  /**
   * For each bean, any registration under the same name is removed first, so a new manager
   * replaces an earlier one instead of failing as already registered; every failure is only
   * logged.
   */
  private void initMBeans() {
    try {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();

      try {
        ObjectName name = new ObjectName("com.ni.eseries:type=" + manager.getClass().getSimpleName());
        try {
          server.unregisterMBean(name);
        } catch (Throwable e) {

        }
        server.registerMBean(manager, name);
      } catch (Throwable ex) {
        LOG.info("Unable register {}Mbean!", manager.getClass().getSimpleName(), ex);
      }

      try {
        ObjectName name = new ObjectName("com.ni.eseries:type=" + this.getClass().getSimpleName());
        try {
          server.unregisterMBean(name);
        } catch (Throwable e) {

        }
        server.registerMBean(this, name);
      } catch (Throwable ex) {
        LOG.info("Unable register {}MXbean!", this.getClass().getSimpleName(), ex);
      }

      // Registers one DataManagerV2 per entityMap entry, bound to this manager and named after its
      // value class.
      for (Map.Entry<Class<?>, Class<?>> entry : entityMap.entrySet()) {
        DataManagerV2<?, ?> manager = DataManagerV2Factory
            .getInstance(entry.getValue(), entry.getKey())
            .withDatabaseManager(this)
            .build();
        try {
          ObjectName name = new ObjectName("com.ni.eseries:type=" + DataManagerV2.class.getSimpleName() + ",name=" + entry.getKey().getSimpleName());
          try {
            server.unregisterMBean(name);
          } catch (Throwable e) {

          }
          server.registerMBean(manager, name);
        } catch (Throwable ex) {
          LOG.info("Unable register DatabaseManagerMBean!", ex);
        }
      }
    } catch (Throwable t) {
      LOG.info("Unable register Device Mgr MBean", t);
    }

  }

  /**
   * Runs the four full synchronizations in a fixed order; the first exception skips the rest and
   * leaves the flag to the caller.
   */
  private void runFullSynchronization() throws ReplicationConnectionException, Exception {
    long startTime = System.currentTimeMillis();
    WriteRedirectionFactory.getInstance(StatisticsKey.class, StatisticsRecord.class).build()
        .fullSynchronization(StatisticsRecord.class);

    WriteRedirectionFactory.getInstance(LogRecordKey.class, LogRecord.class).build()
        .fullSynchronization(LogRecord.class);

    WriteRedirectionFactory.getInstance(String.class, KeyValuePair.class).build()
        .fullSynchronization(KeyValuePair.class);

    WriteRedirectionFactory.getInstance(String.class, KeyValueCounter.class).build()
        .fullSynchronization(KeyValueCounter.class);

    // The time logged covers all four calls, which the message counts as initiation.
    LOG.info("Full synchronization initiation completed in {}ms", (System.currentTimeMillis() - startTime));
    // Reached only when all four calls returned normally.
    this.isSynchronized.set(true);
  }

  /**
   * Cancels the sync job first so no new attempt starts while the environment closes, stops the
   * brokers next, and shuts the environment down last; holding the monitor keeps scheduling out
   * meanwhile.
   */
  @Override
  public synchronized void close() throws Exception {
    cancelScheduledSynchronization();
    if (redirectionBroker != null) {
      redirectionBroker.shutdown();
    }

    if (writeOrchestrationBroker != null) {
      writeOrchestrationBroker.shutdown();
    }
    manager.shutDown();
  }

  /**
   * Blocks until startup finishes; an IllegalStateException from awaitRunning is rethrown as a
   * startupFailure DatabaseError that keeps its cause.
   */
  private void ensureRunning() {
    try {
      manager.awaitRunning();
    } catch (IllegalStateException e) {
      throw new DatabaseError(DatabaseErrorCode.startupFailure, e.getCause());
    }
  }
  
  @Override
  public Environment getEnvironment()
  {
    ensureRunning();
    return manager.getEnvironment();
  }

  /**
   * The name is ignored; there is only one store, so every caller gets the same one.
   */
  @Override
  public EntityStore getStore(@Nullable String entityStoreName) throws DatabaseClosedException
  {
    ensureRunning();
    return manager.getEntityStore();
  }

  @Override
  public DataManagerErrorHandler getErrorHandler() {
    // Lazy creation is not locked, so two first callers could each create a handler.
    if (errorHandler == null)
      errorHandler = new DataManagerErrorHandlerImpl(manager);
    return errorHandler;
  }
  
  /**
   * Sends the given token and the current sync flag on the orchestration topic through the
   * alternate broker. Any exception is logged and reported as false, so callers never see a throw;
   * token 0 announces a new connection.
   */
  private boolean sendOrchestrationPackage(long alternateLastSeen) {
    boolean packageSent = false;
    try {
      OrchestrationPackage orchestrationPackage  = new OrchestrationPackage(alternateLastSeen, isSynchronized.get());
      AltMessageBrokerClient messageBroker = ClusterManagerFactory.getAltMessageBrokerClient();
      LOG.debug("Sending orchestration package: {}, connected: {}",
                orchestrationPackage,
                messageBroker.isConnected());
      packageSent = messageBroker.sendMessage("databaseorchestration",
                                              orchestrationPackage);
    } catch (Exception e) {
      LOG.warn("Error when sending package!", e);
    }
    return packageSent;
  }
  
  /**
   * Agrees a coordination token with the alternate over the orchestration topic and starts a full
   * sync once a token is shared.
   */
  private static class WriteOrchestrationBroker implements MessageListener {

    private final static Logger LOG = LoggerFactory.getLogger(WriteOrchestrationBroker.class);
    private final SingleDatabaseManager databaseManager;
    /**
     * 0 means no agreed token; it is set from the clock or taken from the alternate, and reset to
     * 0 on disconnect.
     */
    private long coordinationToken = 0;
    private Closeable listener;

    private WriteOrchestrationBroker(SingleDatabaseManager databaseManager) {
      LOG.info("Instantiating orchestration broker");
      this.databaseManager = databaseManager;
      // Subscribing also sends a token-0 package, so the alternate learns of this side at once;
      // the connection listener handles later reconnects.
      addBrokerConsumer();
      listener = ClusterManagerFactory.getAltMessageBrokerClient()
                                      .addConnectionListener(this::connectionListener);
    }

    private synchronized void addBrokerConsumer() {
      LOG.debug("Entering addBrokerConsumer.");
      try {
        // The consumer uses the local broker client with auto-acknowledge, while packages are sent
        // through the alternate's client.
        Session session = MessageBrokerClient.getInstance()
                                             .getConnection()
                                             .createSession(false, Session.AUTO_ACKNOWLEDGE);
        Topic topic = session.createTopic("databaseorchestration");

        MessageConsumer consumer = session.createConsumer(topic);
        consumer.setMessageListener(this);
        
        LOG.debug("Sending orchestration package, addBrokerConsumer");
        boolean packageSent = databaseManager.sendOrchestrationPackage(0);
        LOG.trace("Completed sending orchestration package, packageSent: {}", packageSent);
      } catch (Exception e) {
        LOG.warn("Failed to create orchestration consumer for replication!", e);
      }
    }

    private void connectionListener(ConnectivityEventType eventType) {
      switch (eventType) {
      // Reconnecting announces itself with token 0, like a fresh start.
      case connected: {
        LOG.debug("Sending orchestration package, connectionListener");
        boolean packageSent = databaseManager.sendOrchestrationPackage(0);
        LOG.trace("Completed sending orchestration package, packageSent: {}", packageSent);
      }
        break;

      case disconnected:
        // Forgetting the token and cancelling the pending sync makes the next connection negotiate
        // from scratch.
        coordinationToken = 0;
        databaseManager.cancelScheduledSynchronization();
        break;

      default:
        break;
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(Message message) {
      try {
        if (ClusterManagerFactory.getAltMessageBrokerClient().isConnected()) {
          // A message that is not an ObjectMessage holding an OrchestrationPackage fails the cast
          // and ends in the catch below.
          ObjectMessage msg = (ObjectMessage) message;
          OrchestrationPackage object = (OrchestrationPackage) msg.getObject();
          long receivedToken = object.getAlternateLastSeen();
          LOG.debug("Received orchestration message, receivedToken: {}, coordinationToken: {}",
                    receivedToken,
                    coordinationToken);
          // A token of -1 is dropped without reply or sync.
          if (receivedToken == -1) {
            LOG.warn("Received orchestration message ignored, legacy orchestration message");
            return;
          }
          boolean sendMessage = false;
          boolean scheduleSync = false;
          // Example: this side holds 0 and receives 0, so it takes the clock value, say 5000, and
          // replies 5000; the alternate, holding 0, sees 5000 differ, adopts it, replies 5000 and
          // schedules a sync; this side then sees an equal token and schedules too.
          if (receivedToken == 0) {
            // A 0 token is sent when the alternate has just connected, so if we don't have a coordination
            //      token yet, we assign one and send it back.
            if (coordinationToken == 0) {
              coordinationToken = System.currentTimeMillis();
            }
            sendMessage = true;
          } else if (coordinationToken != receivedToken) {
            // The alternate has a different token, so we will
            //      use their token and kick off a full synchronization.
            coordinationToken = receivedToken;
            sendMessage = true;
            scheduleSync = true;
          } else {
            // Both controllers agree on the token.
            scheduleSync = true;
          }
          
          if (sendMessage) {
            LOG.debug("Sending orchestration package, onMessage");
            boolean packageSent = databaseManager.sendOrchestrationPackage(coordinationToken);
            LOG.trace("Completed sending orchestration package, packageSent: {}", packageSent);
          }
          
          if (scheduleSync) {
            LOG.info("Scheduling orchestration full synchronization");
            // Uses the 2-minute initial delay; if a sync job already exists this does nothing.
            databaseManager.scheduleSynchronization(INIT_SYNC_WAIT_MIN);
          }
        } else {
          LOG.debug("Received orchestration message ignored, not connected to alternate");
        }
      } catch (Exception e) {
        LOG.warn("Error sending orchestration package", e);
      }
    }

    /**
     * Only the connection listener is released here; setting it to null makes a second call do
     * nothing.
     */
    public void shutdown() throws IOException {
      if (listener != null) {
        listener.close();
        listener = null;
      }
    }
  }
  
  /**
   * Applies database operations received from the alternate on the replication topic to the local
   * database.
   */
  private static class WriteRedirectionBroker implements MessageListener
  {
    private final static Logger LOG = LoggerFactory.getLogger(WriteRedirectionBroker.class);
    
    /**
     * Shared queue so pull operations run serially on the pool instead of on the JMS delivery
     * thread.
     */
    OperationTaskQueue operationQueue = new OperationTaskQueue();
    
    private WriteRedirectionBroker()
    {
      LOG.info("Instantiating write redirection broker");
      addBrokerConsumer();
    }
    
    private synchronized void addBrokerConsumer() {
      try {
        Session session = MessageBrokerClient.getInstance().getConnection().createSession(false, 
                                                                                          Session.AUTO_ACKNOWLEDGE);
        Topic topic = session.createTopic("databasereplication");
        ActiveMQTopic qTopic = (ActiveMQTopic) topic;
        qTopic.getOptions();
        MessageConsumer consumer = session.createConsumer(topic);
        consumer.setMessageListener(this);
        LOG.info("Write Redirection Broker session established.");
      } catch (Exception e) {
        LOG.warn("Failed to create redirection consumer for replication!", e);
      }
    }

    @Override
    public void onMessage(Message message)
    {
      long start = System.currentTimeMillis();
      try
      {
        ObjectMessage msg = (ObjectMessage)message;
        LOG.debug("Received a message in redirection broker. messageId={}", msg.getJMSMessageID());
        // The payload is Smile-encoded; a decoding failure ends in the IOException branch below.
        DatabaseOperation operation = SmileUtility.deserializeObject(msg.getObject(), 
                                                                     DatabaseOperation.class);
        LOG.debug("Received replication operation, type: {}, class: {}",
                  operation.operationType(), 
                  operation.getValueClass().getSimpleName());
        OperationTask task = new OperationTask(operation);
        // Data pulls are queued and run in the background, one at a time.
        if (operation.operationType() == DatabaseOperationTypes.pullRecords)
        {
          operationQueue.addTask(task);
        }
        else
        {
          task.run();
        }
      }
      catch (JMSException e)
      {
        LOG.warn("Error processing message!", e);
      }
      catch (IOException e)
      {
        LOG.warn("Could not serialize object");
      }
      catch (EnvironmentFailureException e)
      {
        LOG.warn("A redirected write failed at the database environment layer. Exception Reason: {}", e.getReason());
      }
      catch (DatabaseException e)
      {
        LOG.warn("A redirected write failed at the database layer.", e);
      }
      catch (Exception e)
      {
        LOG.error("We failed to properly handle the redirected write!", e);
      }
      catch (Throwable e)
      {
        LOG.error("We failed with an Error on a write redirection!", e);
      }
      LOG.debug("Completed execution of replication operation, elapsed: {}", 
                System.currentTimeMillis() - start);
    }
    
    public void shutdown() 
    {
      // Nothing to release here.
    }
  }
  
  /**
   * Drains queued tasks on one pool thread at a time, started on demand by addTask.
   */
  private static class OperationTaskQueue implements Runnable
  {
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<OperationTask> taskQueue = new ConcurrentLinkedQueue<>();
    
    /**
     * Adding and the empty check in pollTask share one lock, so a task added just as the drainer
     * finds the queue empty is either polled by it or starts a new drainer; none is left waiting.
     */
    synchronized void addTask(OperationTask task)
    {
      taskQueue.add(task);
      // If we were able to set the boolean to flip to true, attempt to execute.
      // otherwise, allow the running thread to finish processing.
      if (isRunning.compareAndSet(false, true))
        DatabaseExecutor.getPool().submit(this);
    }
    
    synchronized OperationTask pollTask() 
    {
      OperationTask task = taskQueue.poll();
      if (task == null)
      {
        // The flag is cleared under the same lock as the empty poll, so the next addTask submits a
        // new drainer.
        isRunning.set(false);
      }
      return task;
    }
    
    @Override
    public void run()
    {
      OperationTask task;
      while ((task = pollTask()) != null) task.run();
    }
  }
  
  private static class OperationTask implements Runnable
  {
    private final static Logger LOG = LoggerFactory.getLogger(OperationTask.class);
    private DatabaseOperation operation;
    
    OperationTask(DatabaseOperation operation)
    {
      this.operation = operation;
    }
    
    @SuppressWarnings({ "unused", "unchecked" })
    @Override
    public void run()
    {
      // A data manager is built per operation from its value class and closed as soon as that
      // operation ends.
      try (DataManagerV2 dataManager = getDataManager(operation.getValueClass()))
      {
        operation.execute(dataManager);
      }
      catch (Exception e)
      {
        // Failures are logged and not rethrown, so a queue drain moves on to the next task.
        LOG.warn("Failed to perform operation {} for value class {}.model={}.",
                 operation.operationType().name(),
                 operation.getValueClass(),
                 operation,
                 e);
      }
    }
    
    @SuppressWarnings("rawtypes")
    private static DataManagerV2 getDataManager(Class valueClass)
    {
      return DataManagerV2Factory.getInstance(getPrimaryKeyClass(valueClass), valueClass)
                                 .withUseRedirectionStub()
                                 .build();
    }
    
    @SuppressWarnings("rawtypes")
    private static Class getPrimaryKeyClass(Class valueClass)
    {
      // Uses the type of the first field carrying PrimaryKey; if the value class has none, the
      // empty array throws an index error, which run catches and logs. Example: a String key field
      // makes the manager keyed by String.class.
      return FieldUtils.getFieldsWithAnnotation(valueClass, PrimaryKey.class)[0].getType();
    }
  }
}
