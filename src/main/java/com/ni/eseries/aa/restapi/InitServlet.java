/*
 * Starts and stops the REST API layer of the web server. init reads the JNDI environment into a
 * Properties object, optionally starts a local message server, copies some settings into system
 * properties, and then brings up the device library, data manager, schedulers, cluster manager,
 * logging and statistics in a fixed order. On embedded devices it then waits for the storage
 * device and syncs security records with it; otherwise it syncs settings. Its last step reads the
 * CORS settings from the data directory into static state that other code reads through
 * isCorsEnabled and getAllowedCorsHosts. destroy stops the subsystems again, and the static
 * helpers read single JNDI values with fallbacks.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.ScheduleManager;
import com.ni.eseries.aa.devicemgt.AccessBannerManagementServiceFactory;
import com.ni.eseries.aa.devicemgt.AuditLogService;
import com.ni.eseries.aa.devicemgt.AuditLogServiceFactory;
import com.ni.eseries.aa.devicemgt.EmbeddedAccessBannerManagementService;
import com.ni.eseries.aa.devicemgt.EmbeddedKeystoreManagementService;
import com.ni.eseries.aa.devicemgt.EmbeddedKeystoreManagementServiceFactory;
import com.ni.eseries.aa.devicemgt.EmbeddedLdapConfigChangeService;
import com.ni.eseries.aa.devicemgt.EmbeddedLocalUserService;
import com.ni.eseries.aa.devicemgt.LdapConfigFactory;
import com.ni.eseries.aa.devicemgt.LocalUserServiceFactory;
import com.ni.eseries.aa.devicemgt.ReloadSslContextServiceFactory;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.StatsManager;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.asup.ASUPScheduler;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.datamgr.DataManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerConfigOptions;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.SAMDeviceManager;
import com.ni.eseries.aa.devicemgt.distlogger.NetworkLoggerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.failures.FailureManager;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.saml.SamlConfigurationFactory;
import com.ni.eseries.aa.devicemgt.tagging.DBVolumeTagController;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.restapi.servants.MessageServer;
import com.ni.eseries.aa.symbolproxy.SymbolRedirect;
import com.ni.eseries.aa.utils.CommonsAccessor;
import com.ni.eseries.aa.utils.KeytoolWrapperFactory;
import com.ni.eseries.aa.utils.PasswordChecker;
import com.ni.eseries.aa.utils.SecurityMessageServiceFactory;

import devmgr.api.symbol.SAData;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base servlet which initializes the device lib.
 */
public class InitServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Returned by getServerUUID when the serveruuid entry is absent or cannot be looked up.
     */
    public static final String NOTSET = "NOTSET";
    /**
     * Public and shared, and init also hands it to ClusterManagerFactory.initialize and
     * FailureManager.init, so those subsystems log under this class's name.
     */
    public static final Logger LOG = LoggerFactory.getLogger(InitServlet.class);

    /**
     * Milliseconds that syncSecurityRecords sleeps between checks of the storage device.
     */
    private final int EMBEDDED_DEVICE_POLLING_INTERVAL = 1000;
    /**
     * Upper bound in milliseconds on that wait: 600000 ms is 10 minutes, after which the loop
     * gives up.
     */
    private final int EMBEDDED_DEVICE_AVAILABLE_TIMEOUT = 600000;

    public static final String KEY_H2_PORT = "h2.port";

    /**
     * Static, so it is shared by every instance; it stays 0 until init runs.
     */
    private static long startTimestamp = 0L;

    /**
     * Stays false until loadCorsContext runs at the end of a successful init, so a failed init
     * leaves CORS off.
     */
    private static final AtomicBoolean corsEnabled = new AtomicBoolean(false);
    /**
     * null means no cors.cfg file was found or init never reached loadCorsContext. An existing but
     * empty file gives an empty list.
     */
    private static final AtomicReference<List<String>> allowedCORSHost = new AtomicReference<>(null);

    public static boolean isCorsEnabled() {
        return corsEnabled.get();
    }

    public static List<String> getAllowedCorsHosts() {
        return allowedCORSHost.get();
    }

    /**
     * Get the configurable location of the users properties file to the REST layer.
     */
    public static String getUserPropertiesFilename() {
        Properties props = new Properties();
        // Reads the whole JNDI environment on every call. The result is null when
        // usersPropertiesFile is absent or the environment cannot be read.
        props = loadWebserverEnvProperties(props);
        return props.getProperty("usersPropertiesFile");
    }

    /**
     * Load the webserver env properties from the JNDI environment into the given properties.
     */
    public static Properties loadWebserverEnvProperties(Properties props) {
        // Any failure to get the context, for example when no JNDI provider is present, is logged
        // at warn level. props is then returned holding whatever was loaded before the failure.
        try {
            Context ic = new InitialContext();
            Context env = (Context) ic.lookup("java:comp/env");
            // Enumerates the direct bindings of java:comp/env. A failure on one key, caught below,
            // skips only that key.
            NamingEnumeration<NameClassPair> bindings = env.list("");

            while (bindings.hasMore()) {
                NameClassPair pair = bindings.next();
                try {
                    String key = pair.getName();
                    Object value = env.lookup(key);
                    // Boolean values are turned into "true"/"false" because Properties.getProperty
                    // returns null for non-String values. Other non-String objects, such as an
                    // Integer entry, are stored as they are and stay invisible to getProperty.
                    if (value instanceof String) {
                        props.put(key, value);
                    } else if (value instanceof Boolean) {
                        props.put(key, Boolean.toString((Boolean) value));
                    } else {
                        props.put(key, value);
                    }
                } catch (NamingException | ClassCastException e) {
                    LOG.debug("Exception loading env key: " + pair.getName(), e);
                }
            }
        } catch (Exception e) {
            LOG.warn("Unable to retrieve configuration options.", e);
        }
        // The same instance that was passed in is returned, so callers may ignore the return
        // value, as init does.
        return props;
    }

    /**
     * Makes the web server's stores that the environment names (keystoreFile, truststoreFile,
     * usersPropertiesFile) when they are absent: a keystore holding a self-signed key under the
     * server's alias, as a certificate reset leaves the server, an empty truststore, and the users
     * file the webapp ships (WEB-INF/users.properties).
     */
    private static void makeStoresIfAbsent(Properties properties, ServletContext context) {
        // Expects keystoreFile, truststoreFile, truststorePassword and usersPropertiesFile to be
        // set. A missing key makes new File or toCharArray throw NullPointerException, which the
        // catch below logs, and every later step is skipped. The steps run in order, so a keystore
        // failure also leaves the truststore and users file unmade.
        try {
            if (!new File(properties.getProperty("keystoreFile")).exists()) {
                LOG.info("Making a self-signed server certificate");
                // Only the keystore path is checked here; writing the key pair is left to the
                // wrapper. The subject is CN=localhost, with alternative names for localhost and
                // 127.0.0.1.
                KeytoolWrapperFactory.getKeystoreWrapper().genKeyPair("CN=localhost", new String[] {"dns:localhost", "ip:127.0.0.1"});
            }
            File truststoreFile = new File(properties.getProperty("truststoreFile"));
            if (!truststoreFile.exists()) {
                KeyStore truststore = KeyStore.getInstance("jks");
                // load(null, null) sets up an empty keystore; store would throw KeyStoreException
                // without it.
                truststore.load(null, null);
                try (FileOutputStream out = new FileOutputStream(truststoreFile)) {
                    truststore.store(out, properties.getProperty("truststorePassword").toCharArray());
                }
            }
            File usersFile = new File(properties.getProperty("usersPropertiesFile"));
            if (!usersFile.exists()) {
                // getResourceAsStream gives null when the webapp lacks the resource, and
                // Files.copy then throws. It also throws if the target appears after the exists
                // check. Both cases end in the warn log below.
                try (InputStream shipped = context.getResourceAsStream("/WEB-INF/users.properties")) {
                    Files.copy(shipped, usersFile.toPath());
                }
            }
        } catch (Exception e) {
            LOG.warn("Unable to make the server's keystore, truststore and users file", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        LOG.info("Initializing the REST API.");
        // Taken before any other step, so it marks when init began even if init later fails.
        startTimestamp = System.currentTimeMillis();

        // Read before the broker check because MessageBrokerClient.init uses the same port further
        // down.
        int brokerPort = this.getMessageQueuePort();
        // Boolean.getBoolean reads a JVM system property, not the JNDI environment. It is true
        // only for the value "true", case ignored.
        if (Boolean.getBoolean("start.broker.in.restapi")) {
            // start local mq service for point to point communication
            msgServer = new MessageServer(brokerPort);
            try {
                // A start failure stops init before the device library is touched, but msgServer
                // stays assigned.
                msgServer.start();
            } catch (Exception e) {
                throw new ServletException("Unable to start message server", e);
            }
        }

        try {
            // If specified, set the changestatewait timeout
            String timeout = config.getInitParameter("devlib.changestatewait.timeout");
            if (timeout != null) {
                System.getProperties().put("devlib.changestatewait.timeout", timeout);
            }

            // If specified, set the changestatewait pad
            String pad = config.getInitParameter("devlib.changestatewait.pad");
            if (pad != null) {
                System.getProperties().put("devlib.changestatewait.pad", pad);
            }

            // Initialize the device library/manager
            //
            // Load the webserver environment properties and pass them
            // into the DeviceManagerFactory's init.
            Properties properties = new Properties();
            loadWebserverEnvProperties(properties);
            // Boolean.valueOf(null) is false, so a missing webserver.embedded means non-embedded.
            boolean embedded = Boolean.valueOf(properties.getProperty("webserver.embedded"));

            HeapDumpManager.initialize(properties);

            if (!embedded) {
                // Installs a JVM-wide default cookie handler for URL connections; embedded mode
                // leaves the default untouched.
                CookieManager.setDefault(new CookieManager());
            }

            // resolve the data directory
            String workingDir = getWorkingDirectory();

            // A system property h2.port overrides any JNDI entry with the same key.
            String databasePort = System.getProperty(KEY_H2_PORT);

            if (databasePort != null) {
                properties.put(KEY_H2_PORT, databasePort);
            }

            // The data directory is placed both in properties, for the factories given them, and
            // in a system property for other readers.
            properties.put("devicemgt.arraydata.dir", workingDir);
            System.setProperty("devicemgt.arraydata.dir", workingDir);

            // Falls back to the "simple" level when the environment has no password.check.level.
            String passwordLevel = properties.getProperty("password.check.level", "simple");
            PasswordChecker.setDefaultLevel(passwordLevel);

            if (!DeviceManagerConfigOptions.isEventBrokerDisabled()) {
                LOG.info("Initializing Message Broker Client");
                // A broker client failure is only logged, and initialization continues without it.
                try {
                    MessageBrokerClient.init(brokerPort);
                    LOG.info("DONE Initializing Message Broker Client");
                } catch (Exception e) {
                    LOG.info("Error start broker clienbt", e);
                }
            } else {
                LOG.info("NOT Initializing Message Broker Client");
            }

            // Initialize the Tag Manager
            DBVolumeTagController.init();

            // Initialize the Device Manager
            LOG.info("Initializing Dev Lib");
            DeviceManagerFactory.init(properties);
            LOG.info("DONE Initializing Dev Lib");
            // Never throws; its failures are only logged, so init carries on even if the stores
            // could not be made.
            makeStoresIfAbsent(properties, config.getServletContext());
            DataManagerFactory.init(new File(workingDir), properties);
            // getInstance is only used after DataManagerFactory.init on the line above has run.
            DataManagerFactory.getInstance().getDataManager().initialize();

            BuildInfo.initialize(properties);

            // Logs NOTSET when the server UUID is not configured.
            String uuid = getServerUUID();
            LOG.info("Using UUID: {}", uuid);

            LOG.info("Starting the scheduler");
            ScheduleManager.init(properties);
            if (!embedded) {
                // The ASUP scheduler is started only on non-embedded servers.
                ASUPScheduler.init(properties);
            }

            LOG.info("Initializing ClusterManager");
            ClusterManagerFactory.initialize(properties, LOG);
            LOG.info("DONE Initializing ClusterManager");

            // Valid only after DeviceManagerFactory.init has run above.
            DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();
            // Init reloadSSL context service
            ReloadSslContextServiceFactory.getReloadSslContextService();

            // Uses the alternate broker client from the cluster manager, so it must follow
            // ClusterManagerFactory.initialize.
            NetworkLoggerFactory.init(ClusterManagerFactory.getAltMessageBrokerClient(), deviceManager.getThreadPool());
            LOG.info("NetworkLoggerFactory init completed");
            // Start polled statistics gathering
            setupStatsPolling(properties);
            StatsManager.init(deviceManager, properties);

            // embedded systems sync their security records with the array
            if (deviceManager.isEmbedded()) {
                // Called for its side effect before the sync, whose last step gets the same
                // service again.
                SecurityMessageServiceFactory.getSecurityMessageService();
                // The cast expects every embedded device manager to be a SAMDeviceManager.
                // Otherwise it throws ClassCastException, which the Throwable catch below turns
                // into a ServletException.
                syncSecurityRecords((SAMDeviceManager) deviceManager);
                AuditLogServiceFactory.getService().startLoginService();
                AuditLogService auditLogService = AuditLogServiceFactory.getService();
                // The login service is started on the line above before its audit log message file
                // is processed here.
                auditLogService.getLoginService().processAuditLogMessageFile();
            } else {
                try {
                    // The non-embedded settings sync; embedded servers run the same call inside
                    // syncSecurityRecords.
                    SettingsServiceFactory.getService().compareAndSync(false);
                } catch (SanModelException e) {
                    LOG.warn("Failed to sync settings records", e);
                }
            }

            // Last step in the try, so any earlier failure leaves CORS disabled with no host list.
            loadCorsContext(embedded);

        } catch (Throwable t) {
            // Catching Throwable makes errors as well as exceptions reach the container as a
            // ServletException with the cause attached.
            LOG.error("Exception thrown initializing the devlib!", t);
            throw new ServletException("Unable to init dev lib", t);
        }
        LOG.info("Initializing FailureManager");
        // Reached only when every step above succeeded.
        FailureManager.init(LOG);

        LOG.info("Initialization of REST API is complete");
    }

    private void syncSecurityRecords(SAMDeviceManager manager) throws Exception {
        // Only device "1" is synced; if it is missing, the sync is skipped with a warning.
        StorageDevice device = manager.getDevice("1");

        if (device == null) {
            LOG.warn("Unable to retrieve StorageDevice MCR records will not be synced");
            return;
        }

        long startMillis = System.currentTimeMillis();
        // symbolRedirect may be null, and then the loop waits only for the graph.
        SymbolRedirect symbolRedirect = (SymbolRedirect) manager.getSymbolProxy();
        // due to the fact that at this point in time startup, we do not know if the storage device is in lock down yet
        // we need to wait until the graph is filled (which is filled before the storage device
        // status either becomes operational or lock down
        while (device.getGraph() == null || (symbolRedirect != null && !symbolRedirect.wasPollForSymbolAvailabilitySuccessful())) {
            // Only when the poll succeeded but the graph is still missing does it ask the array
            // for its SAData to detect lockdown. A fresh FTClient is opened and closed on each
            // such pass.
            if (device.getGraph() == null && symbolRedirect != null && symbolRedirect.wasPollForSymbolAvailabilitySuccessful()) {
                // if symbol poll was a success, check the lock down
                // this will tell us if the graph is null because we can never retrieve it.
                try (FTClient ftClient = device.getConPool().getFTClient()) {
                    SAData saData = (SAData) ftClient.call("getSAData", null);
                    if (saData != null && StorageDevice.isStorageLockdown(saData)) {
                        device.setLockdownStatus(true);
                    }
                }
            }
            // Lockdown ends the whole sync immediately, and no records are compared.
            if (device.getStatus().equals(StorageSystemStatus.lockDown)) {
                LOG.warn("Storage array is in lockdown; MCR will not be synced.");
                return;
            }
            // Checked before sleeping, so the wait ends within about one polling interval after 10
            // minutes.
            if (System.currentTimeMillis() - startMillis > EMBEDDED_DEVICE_AVAILABLE_TIMEOUT) {
                LOG.warn("Reached timeout waiting for StorageDevice to be available");
                break;
            }
            try {
                Thread.sleep(EMBEDDED_DEVICE_POLLING_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt stops the wait and falls through to the check after the loop.
                break;
            }
        }

        // Checked again because the loop can end by timeout or interrupt with the graph still
        // missing; in that case nothing is synced.
        if (device.getGraph() != null && !device.getStatus().equals(StorageSystemStatus.lockDown)) {
            LOG.info("Syncing MCR Records");
            // Each record type has its own try, so one failed sync does not stop the rest. SAML
            // initialization, the symbol config sync and the FIPS self-test are not wrapped, and
            // their exceptions leave this method and fail init.
            try {
                EmbeddedLdapConfigChangeService service = (EmbeddedLdapConfigChangeService) LdapConfigFactory.getService();
                service.compareAndSyncRecords();
            } catch (SanModelException e) {
                LOG.warn("Failed to sync LDAP records", e);
            }
            SamlConfigurationFactory.getService().initializeConfiguration();
            try {
                EmbeddedLocalUserService service = (EmbeddedLocalUserService) LocalUserServiceFactory.getService();
                service.compareRecords();
                //At this point in time, we do not know if the password was changed by either local user or out of band.
                //the only thing we can do is update it here and just pass false, so the local user password change does not report
                //unless MCR has a changed status of the changing array admin credentials
                if (device.getAdminPasswordStatus() == PasswordStatus.valid) {
                    service.updateAdminPassword(device.getPassword(), false);
                }
            } catch (Exception e) {
                LOG.warn("Failed to sync local user records", e);
            }

            try {
                EmbeddedKeystoreManagementService embeddedKeystoreManagementService = EmbeddedKeystoreManagementServiceFactory
                            .getEmbeddedKeystoreManagementService();
                // The truststore is compared before the keystore.
                embeddedKeystoreManagementService.compareTruststoreWithMcr();
                embeddedKeystoreManagementService.compareKeystoreWithMcr();
            } catch (SanModelException e) {
                LOG.warn("Failed to sync certificate records", e);
            }

            try {
                AuditLogServiceFactory.getService().compareAndSyncRecords();
            } catch (SanModelException e) {
                LOG.warn("Failed to sync audit log records", e);
            }

            try {
                EmbeddedAccessBannerManagementService embeddedAccessBannerManagementService = (EmbeddedAccessBannerManagementService) AccessBannerManagementServiceFactory
                            .getAccessBannerService();
                embeddedAccessBannerManagementService.compareAccessBannerWithMcr();
            } catch (SanModelException e) {
                LOG.warn("Failed to sync access banner records", e);
            }

            // Symbol config is synced only when the device manager provides a SymbolRedirect.
            if (symbolRedirect != null) {
                symbolRedirect.syncSymbolConfig();
            }

            try {
                SettingsServiceFactory.getService().compareAndSync(false);
            } catch (SanModelException e) {
                LOG.warn("Failed to sync settings records", e);
            }

            SecurityMessageServiceFactory.getSecurityMessageService().checkFipsSelftest();
            LOG.info("DONE: Syncing MCR Records");
        }

    }

    /**
     * Log the statistics polling configuration.
     */
    private void setupStatsPolling(Properties props) {
        // Get the polling interval from the management station configuration
        int pollingInterval;
        // stats.poll.interval is read in seconds and stats.poll.save.history in days; both come
        // from the JNDI environment.
        String interval = props.getProperty("stats.poll.interval");
        String hxInterval = props.getProperty("stats.poll.save.history");

        // Check the polling interval
        pollingInterval = -1;
        // pollingInterval starts at -1 (disabled) and history at 0 days. A value that fails to
        // parse keeps these defaults.
        int hxDaysToSave = 0;
        if (interval != null) {
            try {
                // if exception thrown use default of -1 above
                pollingInterval = Integer.parseInt(interval);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.poll.interval: {}!", interval);
            }
            // "300" logs polling every 300 seconds; "abc" logs a warning and then reports polling
            // disabled.
            if (pollingInterval >= 0) {
                LOG.info("Statistics polling enabled with a {} second interval.", interval);
            } else {
                LOG.info("Statistics polling disabled.");
            }
            // When only one of the two keys is set, the missing one is reported with an example
            // setting.
            if (hxInterval == null) {
                LOG.info("Key '{}' is null: historical statistics will not be available", "stats.poll.save.history");
                LOG.info("To correct update add <env key=\"{}\">15</env> to keep 15 days of performance data.", "stats.poll.save.history");
            }
        } else {
            LOG.info("Statistics polling disabled.");
        }

        // Check the history length
        if (hxInterval != null) {
            try {
                hxDaysToSave = Integer.parseInt(hxInterval);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.hx.save.interval: {}!", hxInterval);
            }
            // At least one day is needed: "0", a negative number or an unparsable value reports
            // history disabled.
            if (hxDaysToSave >= 1) {
                LOG.info("Statistics save history set to {} day(s).", hxInterval);
            } else {
                LOG.info("Statistics history disabled.");
            }
            if (interval == null) {
                LOG.info("Key '{}' is null, analyzed performance statistics will not be collected.", "stats.poll.interval");
                LOG.info("To correct update add <env key=\"{}\">300</env> to analyze statistics every 300 seconds.", "stats.poll.interval");
            }
        } else {
            LOG.info("Statistics history disabled.");
        }
        // Default of 10 seconds. A message is logged only when the key is set and parses to 1 or
        // more, and no message at all for "0".
        int livePollInterval = 10;
        String liveInterval = props.getProperty("stats.poll.live.interval");
        if (liveInterval != null) {
            try {
                livePollInterval = Integer.parseInt(liveInterval);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid value received for stats.poll.live.interval: {}!", liveInterval);
            }
            if (livePollInterval >= 1) {
                LOG.info("Live polling will be enabled with a {} second interval.", liveInterval);
            }
        }
    }

    private void loadCorsContext(boolean embedded) {
        // Check if we are in embedded mode.  If so default the corsEnabled to false
        String workingDir = getWorkingDirectory();
        // usersettings.properties in the data directory, when present, decides whether CORS is
        // enabled.
        File settingsFile = new File(workingDir, "usersettings.properties");
        String corsEnabledSetting = null;
        if (settingsFile.exists()) {
            Properties userSettings = new Properties();
            try (InputStream input = new FileInputStream(settingsFile)) {
                // A failed or partial load is ignored, and any keys already read are still used.
                userSettings.load(input);
            } catch (Throwable e) {
                // ignore and use whatever was loaded
            }
            corsEnabledSetting = userSettings.getProperty("restapi.cors.enabled");
        }
        if (corsEnabledSetting != null) {
            // Boolean.parseBoolean treats anything other than "true", case ignored, as false.
            corsEnabled.set(Boolean.parseBoolean(corsEnabledSetting));
        } else {
            // Without a setting, CORS defaults to enabled on non-embedded servers and disabled on
            // embedded ones.
            corsEnabled.set(!embedded);
        }

        // cors.cfg holds one host per line; lines are stored as read, blank ones included.
        File corsFile = new File(workingDir, "cors.cfg");
        List<String> corsHosts = null;
        if (corsFile.exists()) {
            corsHosts = new ArrayList<>();
            LOG.info("Using CORS Config File: {}", corsFile.getAbsolutePath());
            try (BufferedReader reader = CommonsAccessor.getLineReader(corsFile)) {
                String line = reader.readLine();
                while (line != null) {
                    corsHosts.add(line);
                    line = reader.readLine();
                }
            } catch (Throwable e) {
                // ignore and keep the hosts read so far
            }
        }
        // The list is published whole through the AtomicReference, so readers see either the old
        // or the new list, never one being filled.
        allowedCORSHost.set(corsHosts);

    }

    /**
     * Read the message queue port from the JNDI environment, defaulting to 61616.
     */
    @SuppressFBWarnings(value = "REC_CATCH_EXCEPTION", justification = "12/08/14:Intentional:devuser")
    public int getMessageQueuePort() {
        // Default port. A missing entry or a value that is not an integer is caught below and
        // leaves 61616.
        int ret = 61616;
        try {
            InitialContext initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            String name = "activemq-port";
            Object lookup = envCtx.lookup(name);
            if (lookup != null) {
                ret = Integer.parseInt(lookup.toString());
            }
        } catch (Exception e) {
            // just use default
            InitServlet.LOG.info("Unable to read MQ port, defaulting to 61616");
        }
        return ret;
    }

    /**
     * Volatile static, set only when init starts the local broker, and checked by destroy before
     * stopping it.
     */
    private static volatile MessageServer msgServer;

    /**
     * Read the server UUID from the JNDI environment, or NOTSET if it is not configured.
     */
    public static String getServerUUID() {
        String uuid;
        try {
            InitialContext initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            String name = "serveruuid";
            Object lookup = envCtx.lookup(name);
            // Any value is used through toString; a lookup failure of any kind, caught below, also
            // yields NOTSET.
            uuid = lookup == null ? NOTSET : lookup.toString();
        } catch (Throwable t) {
            uuid = NOTSET;
        }
        return uuid;
    }

    /**
     * Read the data directory from the JNDI environment, falling back to the user's home directory.
     */
    public static String getWorkingDirectory() {
        String workingDir;
        try {
            InitialContext initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            String name = "dataDirectory";
            Object lookup = envCtx.lookup(name);
            // A null entry falls back to user.home with no default, while any lookup failure below
            // falls back to user.home or, if that is unset, ".".
            workingDir = lookup == null ? System.getProperty("user.home") : lookup.toString();
        } catch (Throwable t) {
            workingDir = System.getProperty("user.home", ".");
        }
        return workingDir;
    }

    /**
     * Get the start timestamp for the servlet
     */
    public static long getStartTimestamp() {
        // Returns 0 until init has run.
        return startTimestamp;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Shutdown roughly reverses init: tag store, device manager, cluster manager, network
        // logger, local message server, then the broker client.
        DBVolumeTagController.close();
        DeviceManagerFactory instance = DeviceManagerFactory.getInstance();
        // getInstance may return null when the device library was never initialized, and then the
        // device manager is not stopped.
        if (instance != null) {
            DeviceManager deviceManager = instance.getDeviceManager();
            deviceManager.stop();
        }
        ClusterManagerFactory.stop();

        NetworkLoggerFactory.stop();

        if (msgServer != null) {
            msgServer.stop();
        }

        try {
            // Any exception is swallowed because the broker client may never have been
            // initialized, for example when the event broker is disabled.
            MessageBrokerClient brokerClient = MessageBrokerClient.getInstance();
            if (brokerClient != null) {
                brokerClient.shutdown();
            }
        } catch (Exception e) {
            // ignore broker not initialized
        }
    }
}
