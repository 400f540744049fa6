/*
 * Builds the manager for a single storage array: the constructor creates one StorageDevice whose
 * out-of-band management paths come from the configured eos-a and eos-b hostnames. It then starts
 * the MEL cache and audit log services under a Guava ServiceManager, waits for the SYMbol
 * password, and starts the device and event queue. After that it optionally starts a symbol
 * redirect server, sets up firmware management and registers JMX beans. Every lookup resolves to
 * that one device. A two-thread scheduled pool is shared by the device, the service listeners and
 * the hostname check, and stop() shuts the pool down last.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.FirmwareManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SymbolClientStrategy;
import com.ni.eseries.aa.devicemgt.certificate.AlternateClientSecurityManager;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.connection.ManagedPath;
import com.ni.eseries.aa.devicemgt.devicemgt.service.ServiceListener;
import com.ni.eseries.aa.devicemgt.devicemgt.service.ServiceManagerListener;
import com.ni.eseries.aa.devicemgt.mel.cache.MelCacheFactory;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.StorageSystemCreateRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.LoggingFilter;
import com.ni.eseries.aa.restapi.beans.AddStorageSystemReturn;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.beans.StorageSystemUpdateRequest;
import com.ni.eseries.aa.symbolproxy.SymbolProxy;
import com.ni.eseries.aa.symbolproxy.SymbolRedirect;
import com.ni.eseries.aa.utils.EnableAndDisableService;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import devmgr.api.rpc.NIORPCClient;
import devmgr.api.rpc.SelectManager;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;
import devmgr.api.symbol.RemoteArrayAuthenticator;
import devmgr.api.symbol.RemoteMirrorAuthenticator;
import devmgr.api.symbol.SAIdentifier;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMDeviceManager implements DeviceManager, DeviceManagerMXBean {

  private static final Logger LOG = LoggerFactory.getLogger(SAMDeviceManager.class);

  /**
   * Upper bound used by getDevice(String) to reject overly long ids before returning the device.
   */
  private static final int MAX_DEVICE_ID_LENGTH = 64;

  private SelectManager selectManager;

  private final ServiceManager serviceManager;

  private SymbolRedirect symbolProxyServer;

  /**
   * Ten minutes, 600000 ms, the longest the constructor blocks waiting for the SYMbol password.
   */
  private final int PASSWORD_AVAILABLE_TIMEOUT_IN_MS = (int) TimeUnit.MINUTES.toMillis(10);
  /**
   * Five seconds, 5000 ms, the bound on waiting for the managed services to report healthy.
   */
  private final int HEALTHY_WAIT_TIMEOUT_IN_MS = (int) TimeUnit.SECONDS.toMillis(5);

  //Todo: Removing hardcoding from ArrayMetaData w/ config information
  public static final String DEVICE_ID = "1";

  /**
   * Property key whose value names this host in the hypervisor fallback of the controller position
   * lookup.
   */
  public static final String HOSTNAME_THIS = "eos-this";

  private Properties props;

  @Override
  public Properties getConfiguredProperties() {
    // props becomes the defaults of an empty Properties, so lookups fall through to the stored
    // values while any keys a caller sets stay out of the shared object.
    return new Properties(props);
  }

  /**
   * This attempts to lookup the {@link ManagedPath.ControllerAlias} by trying to resolve the address of
   * dom0-a/dom0-b. If we can, we use them to determine what slot this VM is in.
   * <p>
   * This fails if this is a hypervisor deployment. In that case we fall back to using eos-this to try
   * and match an address against eos-a/eos-b and, if we succeed, we use the matching controller alias.
   */
  private final Supplier<Optional<ManagedPath.ControllerAlias>> controllerPositionSupplier =
      Suppliers.memoize(new Supplier<Optional<ManagedPath.ControllerAlias>>() {

        // Suppliers.memoize runs this once on the first call and caches the result, an absent one
        // included, so a failed name lookup is never retried.
        @Override
        public Optional<ManagedPath.ControllerAlias> get() {
          return Optional.fromNullable(getControllerPosition());
        }

        @Nullable
        private ManagedPath.ControllerAlias getControllerPosition() {
          try {
            // first, lets see if we can resolve the dom0-* addresses
            InetAddress dom0a = InetAddress.getByName("dom0-a");
            InetAddress dom0b = InetAddress.getByName("dom0-b");
            // getAllByName returns every address of this host, and each is compared against
            // controller a and b.
            InetAddress[] allAddresses = InetAddress.getAllByName("dom0-this");
            return checkAddress(dom0a, dom0b, allAddresses);
          } catch (UnknownHostException e) {
            // at this point we have been unable to resolve the dom0-* addresses, so lets see
            // if we are a hypervisor

            try {
              // Reached only when a dom0 name fails to resolve; without the eos-this property
              // there is no way to locate this host, so null (absent) is returned.
              String hyperEosThis = getConfiguredProperties().getProperty(HOSTNAME_THIS);
              LOG.debug("Hypervisor check. " + HOSTNAME_THIS + " = " + hyperEosThis);
              if (hyperEosThis == null) {
                return null;
              }
              InetAddress eosA = InetAddress.getByName(getConfiguredProperties().getProperty("eos-a"));
              LOG.debug("eos-a = " + eosA);
              InetAddress eosB = InetAddress.getByName(getConfiguredProperties().getProperty("eos-b"));
              LOG.debug("eos-b = " + eosB);
              // The addresses of the hostname stored under eos-this are matched against the eos-a
              // and eos-b addresses.
              InetAddress[] allAddresses = InetAddress.getAllByName(hyperEosThis);
              return checkAddress(eosA, eosB, allAddresses);
            } catch (UnknownHostException e1) {
              LOG.error("We were unable to resolve a required hostname!", e1);
              return null;
            }
          }
        }

        /**
         * @param addressOfA The IP address of controller a.
         * @param addressOfB The IP address of controller b.
         * @param allAddresses All known IP addresses for this host.
         * @return The controller alias or {@code null}.
         */
        private ManagedPath.ControllerAlias checkAddress(InetAddress addressOfA, InetAddress addressOfB, InetAddress[] allAddresses) {
          // Addresses are scanned in order and the first hit wins; within one address, a is tested
          // before b, and no match leaves null.
          ManagedPath.ControllerAlias ret = null;
          for (InetAddress addr : allAddresses) {
            if (addressOfA.equals(addr)) {
              ret = ManagedPath.ControllerAlias.a;
              break;
            } else if (addressOfB.equals(addr)) {
              ret = ManagedPath.ControllerAlias.b;
              break;
            }
          }
          return ret;
        }
      });

  private static final int POOL_SIZE = 2;

  private final StorageDevice device;

  @Override
  public Optional<ManagedPath.ControllerAlias> getCurrentManager() {
    return controllerPositionSupplier.get();
  }

  @Override
  public SymbolClientStrategy getSymbolClientStrategy() {
    return SymbolClientStrategy.rpcOnly;
  }

  /**
   * The raw executor is kept alongside the decorator because the metrics getters need its queue
   * and counters.
   */
  private ScheduledThreadPoolExecutor wrappedPool = new ScheduledThreadPoolExecutor(POOL_SIZE,
      new NamedThreadFactory("SAMDeviceManager"));
  private ListeningScheduledExecutorService pool = MoreExecutors.listeningDecorator(wrappedPool);

  public SAMDeviceManager(Properties props) throws IOException {
    super();

    selectManager = new SelectManager("sam device selector");

    // The device is specialised so that its management paths come from the configured hostnames
    // and the controller slots in the object graph.
    device = new StorageDevice(pool, selectManager, props) {

      @Nullable
      private String getControllerRefForAlias(ObjectBundle graph, ManagedPath.ControllerAlias controllerAlias) {
        // Alias a maps to slot 1 and any other alias to slot 2; for alias b, the controller whose
        // physical slot is 2 supplies the reference.
        int slot = (ManagedPath.ControllerAlias.a.equals(controllerAlias)) ? 1 : 2;
        
        // The first controller in the matching slot wins; if none matches, the path is built with
        // a null controller reference.
        for (Controller c : graph.getController()) {
          if (c.getPhysicalLocation().getSlot() == slot) {
            return c.getControllerRef(); 
          }
        }
        return null;
      }

      // Any failure, such as an unresolvable hostname, yields absent so that the other
      // controller's path can still be added.
      private Optional<ManagedPath> buildManagedPath(ObjectBundle graph, ManagedPath.ControllerAlias alias, String hostname) {
        try {
          return Optional.of(new ManagedPath(
              alias, InetAddress.getByName(hostname), getControllerRefForAlias(graph, alias), SAMDeviceManager.this.device.getSymbolPort()));
        } catch (Exception e) {
          LOG.error("Caught an unexpected exception building a management path for Controller " + alias.name() + " using hostname: " + hostname + ".", e);
          return Optional.absent();
        }
      }

      @Override
      protected List<ManagedPath> findOutOfBandMgtPaths(@Nullable ObjectBundle graph) {
        List<ManagedPath> paths;
        if (graph != null) {
          // Capacity is sized from the controller count, although at most two paths, a then b, are
          // added.
          paths = Lists.newArrayListWithCapacity(graph.getController().length);

          Properties cfgProps = SAMDeviceManager.this.getConfiguredProperties();

          // A missing property falls back to the literal hostname, so the list order is always a
          // then b when both resolve.
          Optional<ManagedPath> primary = buildManagedPath(graph, ManagedPath.ControllerAlias.a, cfgProps.getProperty("eos-a", "eos-a"));
          if (primary.isPresent()) {
            paths.add(primary.get());
          }
          Optional<ManagedPath> alternate = buildManagedPath(graph, ManagedPath.ControllerAlias.b, cfgProps.getProperty("eos-b", "eos-b"));
          if (alternate.isPresent()) {
            paths.add(alternate.get());
          }
        } else {
          // Without an object graph no paths exist, and an empty immutable list is returned and
          // logged as zero paths.
          paths = Collections.emptyList();
        }

        LOG.info("Discovered " + paths.size() + " management paths.");
        for (ManagedPath path : paths) {
          LOG.info("Discovered management path " + path.getIp() + " to controller "+ path.getControllerRef() + " in slot " + path.getSlot() + ".");
        }

        return paths;
      }
    };
    // props is assigned only after the device exists, while findOutOfBandMgtPaths and the position
    // supplier read it through getConfiguredProperties.
    this.props = props;

    // A failure here is only logged, and construction continues without the alternate protocols.
    try {
      // Initialize all alternate security protocols asap
      AlternateClientSecurityManager.initialize();
    } catch (GeneralSecurityException e) {
      LOG.error("Unable to initialize AlternateClientSecurityManager", e);
    }

    // Setup Guavas Service Manager
    Set<? extends Service> services = Sets.newHashSet(
        MelCacheFactory.getMelCache(),
        AuditLogServiceFactory.getService()
    );
    // Each service gets a listener whose callbacks run on the shared pool.
    for (Service service : services) {
      service.addListener(new ServiceListener(service), pool);
    }
    serviceManager = new ServiceManager(services);
    serviceManager.addListener(new ServiceManagerListener(serviceManager), pool);
    // startAsync returns at once; health is checked near the end of construction, so other startup
    // work overlaps service startup.
    serviceManager.startAsync();  // start all new services

    ArrayMetaData data = new ArrayMetaData();
    data.setId(DEVICE_ID);

    // Both hostnames default to their own key names when not configured, and they become the
    // device URLs.
    final String eosThis = props.getProperty("eos-this", "eos-this");
    final String eosAlt = props.getProperty("eos-alt", "eos-alt");
    data.addUrl(eosThis);
    data.addUrl(eosAlt);

    // attempt to resolve the two url's we're going to use to connect to ensure they actually resolve
    // submitted to thread pool to prevent blocking until this completes
    Runnable sanityCheck = new Runnable() {
      @Override
      public void run() {
        LOG.debug("Validating the hostnames for the local and alternate controllers can be resolved.");

        try {
          InetAddress addressOfThis = InetAddress.getByName(eosThis);
          LOG.info("Address of this controller: {}.", addressOfThis);
        } catch (UnknownHostException e) {
          LOG.error("Unable to resolve the address of this controller using hostname: {}!", eosThis, e);
        }
        try {
          InetAddress addressOfAlt = InetAddress.getByName(eosAlt);
          LOG.info("Address of the alternate controller: {}.", addressOfAlt);
        } catch (UnknownHostException e) {
          LOG.error("Unable to resolve the address of the alternate controller using hostname: {}!", eosAlt, e);
        }
        LOG.debug("Completed hostname validation for the local and alternate controllers.");
      }
    };
    // The future is not kept, so the constructor never waits on this check.
    pool.submit(sanityCheck);

    data.setTraceEnabled(true);

    // Metadata must be in place before device.start() below.
    device.setMetaData(data);

    SAMPasswordManager.initialize(device, props, LOG);

    try {
      LOG.info("Waiting for SYMbol password to be initialized.");
      // Any exception, whether a timeout, an interrupt or a failed future, is logged as a timeout
      // and startup proceeds without the password.
      SAMPasswordManager.getInstance().getPasswordAvailableFuture().get(PASSWORD_AVAILABLE_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      LOG.warn("Timed out waiting for the SYMbol password to be initialized.");
    }

    device.start();
    // The event queue is initialised with the singleton device list after the device has started.
    EventQueue.init(getDevices());

    EnableAndDisableService.initialize();

    // Boolean.getBoolean reads the JVM system property sam.symbolserver, not the supplied props;
    // unless it is "true", symbolProxyServer stays null.
    if (Boolean.getBoolean("sam.symbolserver")) {
      symbolProxyServer = new SymbolRedirect(props, device);
      symbolProxyServer.start();
    }

    setupFirmwareService();

    try {
      // Guava throws IllegalStateException here if any service has failed, and a TimeoutException
      // if they are still starting after 5 s; both are only logged.
      serviceManager.awaitHealthy(HEALTHY_WAIT_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      LOG.warn("Timed out waiting for services to startup. Some services may not have finished initializing!");
    } catch (IllegalStateException e) {
      LOG.warn("A service has failed to successfully startup!", e);
    }

    // Registration comes last so that JMX sees a fully built manager.
    initMBean();
  }

  @Override
  public void setupFirmwareService() {
    try {
      String firmwarePath = props.getProperty("firmware.repository.path", "firmware");
      // Without dataDirectory, the user's home directory is used, or "." when that is unset.
      String dataDirectory = props.getProperty("dataDirectory", System.getProperty("user.home", "."));
      Path repoPath = FileSystems.getDefault().getPath(firmwarePath);
      // A relative path is resolved under the data directory, e.g. "firmware" with data directory
      // d becomes d/firmware; an absolute path is used unchanged.
      if (!repoPath.isAbsolute()) {
        repoPath = FileSystems.getDefault().getPath(dataDirectory, firmwarePath);
      }

      FirmwareManagementService.init(this, repoPath);
    } catch (Exception e) {
      // Initialisation errors are logged rather than thrown, so the constructor still completes.
      LOG.warn("Error initializing the FirmwareManagementService!", e);
    }
  }

  @Override
  public void stop() {
    // Each subsystem stops in its own try block so a failure in one does not skip the rest.
    try {
      if (symbolProxyServer != null) {
        symbolProxyServer.stop();
      }
    } catch (Exception e) {
      LOG.warn("Received an error stopping the symbol proxy subsystem.", e);
    }
    try {
      EventQueue.getInstance().shutdown();
    } catch (SanModelException e1) {
      LOG.warn("Received an error stopping the events subsystem.", e1);
    }
    try {
      serviceManager.stopAsync();
      // The ServiceManager gets up to five seconds to stop all services.
      serviceManager.awaitStopped(TimeUnit.SECONDS.toMillis(5), TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      LOG.warn("Received a timeout waiting for the ServiceManager to completely shutdown.", e);
    } catch (RejectedExecutionException e) {
      LOG.warn("A scheduled task was rejected on shutdown; was the threadPool shutdown?", e);
    } catch (Exception e) {
      LOG.warn("Error stopping service", e);
    }
    // The pool is shut down after the services because their listeners run on it.
    if (pool != null) {
      pool.shutdown();
      try {
        // Waits up to three seconds for queued and running tasks, logging if some remain.
        boolean terminated = pool.awaitTermination(3, TimeUnit.SECONDS);
        if (!terminated) {
          LOG.info("timeout waiting for pool shutdown");
        }
      } catch (InterruptedException ex) {
      }
    }
  }

  @Override
  public Collection<StorageDevice> getDevices() {
    // The list always holds exactly the one device.
    return Collections.singletonList(device);
  }

  @Override
  public Collection<StorageDevice> getOnlineDevices() {
    List<StorageDevice> ret;
    // Only neverContacted and offline count as unreachable; any other status returns the device.
    if (device.getStatus().equals(StorageSystemStatus.neverContacted) || device.getStatus().equals(StorageSystemStatus.offline)) {
      ret = Collections.emptyList();
    } else {
      ret = Collections.singletonList(device);
    }
    return ret;
  }

  @Override
  public StorageDevice getDevice(String idOrWWN) {
    // Any non-null, non-empty id of at most 64 characters returns the single device regardless of
    // its value, e.g. "xyz".
    if (idOrWWN == null || idOrWWN.isEmpty() || idOrWWN.length() > MAX_DEVICE_ID_LENGTH) {
      return null;
    }

    return device;
  }

  @Nullable
  @Override
  public StorageDevice getDeviceByWwn(String wwn) {
    // The WWN match ignores case, and any mismatch returns null.
    if (device.getWWN().equalsIgnoreCase(wwn)) {
      return device;
    }
    return null;
  }

  @Override
  public StorageDevice getDevice(StatelessRequest statelessRequest) {
    // Stateless requests never map to a device here.
    return null;
  }

  @Override
  public boolean isEmbedded() {
    return true;
  }

  @Override
  public SelectManager getSelectManager() {
    return selectManager;
  }

  @Override
  public ScheduledExecutorService getThreadPool() {
    return pool;
  }

  @Override
  public void save() {
  }

  @Override
  public AddStorageSystemReturn addStorageSystem(StorageSystemCreateRequest req) throws SanModelException {
    // Adding, removing and updating arrays are rejected with operationNotSupportedInSAM.
    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
  }

  @Override
  public ListenableFuture<?> removeStorageDevice(String id) throws SanModelException {
    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
  }

  /**
   * Stateless removal is accepted silently with no effect.
   */
  @Override
  public void removeStorageDevice(StatelessRequest statelessRequest) throws SanModelException {

  }

  @Override
  public void updateStorageDevice(StorageDevice device, StorageSystemUpdateRequest req) throws SanModelException {
    throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
  }

  @Override
  public RemoteArrayAuthenticator getRemoteArrayAuthenticator(String remoteIdOrWwn, String label) throws Exception {
    // there is only one array, so we should never get asked to authenticate with ourselves
    return null;
  }

  @Override
  public RemoteMirrorAuthenticator getRemoteMirrorAuthenticator(SAIdentifier saIdentifier, String pwd, long cfgGen, String remoteVolWWN) throws Exception {
    // there is only one array, so we should never get asked to authenticate with ourselves
    return null;
  }

  @Nullable
  public SymbolProxy getSymbolProxy() {
    return symbolProxyServer;
  }


  @Override
  public int getNumberOfSelectChannels() {
    return selectManager.getNumberOfChannels();
  }

  @Override
  public int getThreadPoolSize() {
    // Reports the fixed core size the executor was built with.
    return POOL_SIZE;
  }
 
  @Override
  public int getQueuedTaskCount() {
    // Counts tasks waiting in the raw executor's queue, which is the same executor that backs the
    // decorated pool.
    return wrappedPool.getQueue().size();
  }
  
  @Override
  public int getProcessingTaskCount() {
    return wrappedPool.getActiveCount();
  }

  @Override
  public long getTotalTasksCompleted() {
    return wrappedPool.getCompletedTaskCount();
  }

  @Override
  public long getRequestCount() {
    return LoggingFilter.getRequestCount();
  }

  @Override
  public long getSymbolCallCount() {
    return NIORPCClient.getSymbolCallCount();
  }

  @Override
  public long getConnectionFailureCount() {
    return FTClient.getConnectionFailureCount();
  }

  /**
   * For each of the two names, any bean already registered is removed first, with errors ignored,
   * so that registering again in the same JVM does not fail; every failure is logged at info level
   * and never leaves this method.
   */
  private void initMBean() {
    try {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      try {
        ObjectName name = new ObjectName("com.ni.eseries:type=DeviceManager");
        // clean up, and register ourselves as an MXBean
        try {
          server.unregisterMBean(name);
        } catch (Throwable throwable) {
          // nothing;
        }
        server.registerMBean(this, name);
      } catch (Throwable ex) {
        LOG.info("Unable register Device Mgr MBean",ex);
      }
      try {
        // The select manager is registered under its own name, and a failure here does not undo
        // the device manager registration.
        ObjectName name = new ObjectName("com.ni.eseries:type=SelectManager,name=Device Selector Manager");
        // clean up, and register the select manager as an MXBean
        try {
          server.unregisterMBean(name);
        } catch (Throwable throwable) {
          // nothing;
        }
        server.registerMBean(selectManager, name);
      } catch (Throwable ex) {
        LOG.info("Unable register Select Mgr MBean",ex);
      }
    } catch (Throwable t) {
      LOG.info("Unable register Device Mgr MBean",t);
    }
  }
}
