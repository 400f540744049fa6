package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.configproviders.BaseConfigProvider;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.utils.NamedThreadFactory;

import devmgr.api.model.settings.CertRevocatSettings;
import devmgr.api.model.settings.ServerSettings;
import devmgr.api.model.settings.SessionSettings;
import devmgr.api.model.settings.SettingsComponent;
import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.model.settings.SyslogSettings;
import devmgr.api.symbol.MCR_GROUP_ID;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * &lt;&lt;Class&gt;&gt; AbstractSettingsService
 * base class for required settings module
 *
 */
public abstract class AbstractSettingsService
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractSettingsService.class);

    /**
     * Both singletons are fetched once, when this class is first loaded, and shared by every
     * subclass.
     */
    private static final MessageBrokerClient msgBrokerClient = MessageBrokerClient.getInstance();
    protected static final DeviceManager deviceManager = DeviceManagerFactory.getInstance().getDeviceManager();

    protected static final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

    protected static final MCR_GROUP_ID GROUP_ID = MCR_GROUP_ID.ldapConfiguration;

    /*
     * keys for web server properties file
     */
    protected static final String WSCONFIG_SESSION_PERIOD_KEY = "session-max-inactive-period";

    /*
     * settings json file
     */
    protected static final String SETTINGS_FILE = InitServlet.getWorkingDirectory() + "/settings.json";

    protected static final String SETTINGS_KEY = "SETTINGS";

    /*
     * topic for sending web server update message
     */
    protected static final String ALT_SETTINGS_RELOAD_MSG_TOPIC = "altsettingsreload";

    protected static enum LoaderTypes {
        MCR,
        FILE,
        CACHE
    };

    protected static enum SettingsType {
        revocation("CertRevocatSettings"),
        session("SessionSettings"),
        syslog("SyslogSettings"),
        localUsers("LocalUsersSettings"),
        authentication("AuthenticationSettings"),
        lockout("LockoutSettings"),
        serverSettings("ServerSettings");

        /**
         * Keyed by the display string, not the constant name, so findByName("SessionSettings")
         * gives session, findByName("session") gives null, and so does any unknown name.
         */
        private static final Map<String, SettingsType> map = new HashMap<>();
        private String name;

        static {
            for (SettingsType type : values()) {
                map.put(type.name, type);
            }
        }

        SettingsType(String name) {
            this.name = name;
        }

        public static SettingsType findByName(String name) {
            return map.get(name);
        }
    };

    /**
     * Filled outside this class; getConfig fails for any loader type that has no entry here.
     */
    protected static final Map<LoaderTypes, BaseConfigProvider> providerMap = new HashMap<>();

    /**
     * Two named worker threads, created per instance rather than shared like the static members.
     */
    private ListeningScheduledExecutorService pool = MoreExecutors.listeningDecorator(Executors
            .newScheduledThreadPool(2, new NamedThreadFactory("SettingsService")));


    /**
     * Independent validation (compare) method for remote backup file/mcr setting. Attempts to load
     * all three configs, if sync is needed the default config is used if no configs available.
     * Otherwise the main config is used.
     *
     * @param fromAlt - flag indicating where request originated
     * @throws SanModelException
     */
    public abstract void compareAndSync(boolean fromAlt) throws SanModelException;

    /**
     * Loads a config from main provider, if it fails it attempts cache and file providers.
     *
     * @return a future with the config, if defined
     */
    public abstract ListenableFuture<SettingsConfiguration> loadConfiguration();

    /**
     * Main public method for updating a singular component. Determines if the config is different,
     * updates current config and then calls update all components to persist changes.
     *
     * @param component - the updated component
     * @param fromAlt - flag indicating where request originated
     * @param forceUpdate - flag indicating whether or not to force a model update on the controller
     *        regardless of if a component changed
     * @throws Exception
     */
    public abstract void updateComponent(SettingsComponent component, boolean fromAlt,
            boolean forceUpdate) throws Exception;

    /**
     * Method for updating all of the settings, this is common to both implementations. This will
     * save the config to the cache and attempt to persist it on supported devices
     *
     * @param config - config passed in for saving, this will be validated for null values and
     *        updated based on the current config if necessary
     * @param fromAlt - flag indicating where request originated
     * @throws Exception
     */
    public abstract void updateAllComponents(SettingsConfiguration config, boolean fromAlt)
            throws Exception;

    /**
     * Utility method shared by both implementations. Based on the state of the provided configs it
     * will save a default config if there are no configs available, or it will save the main config
     * if the configs are not in sync.
     *
     * @param mainConfig - config from the MCR or simulated MCR
     * @param backupConfigs - list of backup configs from the files
     * @param fromAlt - alternate server flag
     */
    protected void handleCompareAndSync(Optional<SettingsConfiguration> mainConfig,
            List<Optional<SettingsConfiguration>> backupConfigs, boolean fromAlt)
    {
        try {
            // Defaults are written only when the main config and every backup are absent; an empty
            // backup list with no main config also counts.
            if (!mainConfig.isPresent() && backupConfigs.stream().allMatch(c -> !c.isPresent())) {
                SettingsConfiguration cfg = loadDefaultConfig();
                LOG.debug("Caching default settings configuration: {}", CommonFunctions.jsonify(cfg));
                updateAllComponents(cfg, fromAlt);
                return;
            }
        } catch (Exception e) {
            LOG.warn("Error during default configuration save", e);
            return;
        }

        if (!mainConfig.isPresent()) {
            LOG.warn("Failed to load main configuration for compare and sync");
            return;
        }

        // In sync only if every backup is present and equal to main; a single missing backup
        // forces a rewrite. An empty backup list counts as in sync.
        if (backupConfigs.stream().allMatch(c -> c.isPresent() && mainConfig.get().equals(c.get()))) {
            LOG.warn("Setting configurations are in sync, no update required");
            return;
        }

        try {
            updateAllComponents(mainConfig.get(), fromAlt);
        } catch (Exception e) {
            LOG.warn("Failed to save configuration during sync", e);
        }
    }

    /**
     * Loads a configuration from the requested type.
     *
     * @param type - config loader to use
     * @return - loaded configuration, if it exists
     */
    protected Optional<SettingsConfiguration> getConfig(LoaderTypes type)
    {
        // A type with no registered provider throws NullPointerException here.
        return providerMap.get(type).loadConfiguration(SettingsConfiguration.class);
    }

    /** Message the webserver to indicate that settings
     * have been updated.
     */
    protected void notifyWebserverUpdateSessionTimeoutPeriod(SettingsConfiguration cfg)
    {
        // send the new session timeout to the webserver
        String message = String.valueOf(cfg.getSession().sessionInactivePeriod);
        LOG.trace("Notifying webserver of settings change: {}", message);
        msgBrokerClient.sendTextMessage("sessionsettingsreload", message,
                0);
    }

    protected void notifyWebserverUpdateServerSettings()
    {
        LOG.trace("Notifying webserver of server settings change.");
        msgBrokerClient.sendTextMessage("updateserversettings", null, 0);
    }

    protected void webserverReloadSslContext()
    {
        ReloadSslContextService reloadSslContextService = ReloadSslContextServiceFactory
                .getReloadSslContextService();
        reloadSslContextService.reloadSsL(false);
    }

    /*
     * Fetch thread pool for scheduling validation tasks.
     */
    protected ListeningScheduledExecutorService getPool()
    {
        return this.pool;
    }

    /**
     * Session values come from the webserver properties; the other components are
     * default-constructed.
     */
    protected SettingsConfiguration loadDefaultConfig()
    {
        SessionSettingsManagement sessionMgr = new SessionSettingsManagement();
        SettingsConfiguration cfg = new SettingsConfiguration();
        cfg.setSession(sessionMgr.loadConfig());
        cfg.setSyslog(new SyslogSettings());
        cfg.setCertRevocatSettings(new CertRevocatSettings());
        cfg.setServerSettings(new ServerSettings());
        return cfg;
    }

    /**
     * Only revocation settings are handled; every other type returns false and leaves
     * currentConfig untouched. For revocation, newSettingsComp must be a CertRevocatSettings or
     * the cast throws.
     */
    protected boolean updateIfComponentChanged(SettingsComponent newSettingsComp, SettingsType type,
            SettingsConfiguration currentConfig) throws MalformedURLException, URISyntaxException
    {
        boolean currentConfigUpdated = false;
        switch (type) {
            case revocation:
                CertRevocatSettings incomingCertRevocatSettings =
                        (CertRevocatSettings) newSettingsComp;
                CertRevocatSettings currentCertRevocatSettings =
                        currentConfig.getCertRevocatSettings();
                // Nulls are filled from the current settings before comparing, so a partial update
                // that omits fields compares equal and is ignored.
                populateIncomingRevocSettings(incomingCertRevocatSettings,
                        currentCertRevocatSettings);
                //Abort since nothing has changed
                if (currentCertRevocatSettings != null
                        && currentCertRevocatSettings.equals(incomingCertRevocatSettings)) {
                    break;
                }
                String ocspUrlString = incomingCertRevocatSettings.getOcspResponderAddress();
                // Normalises the OCSP address; an address that URL cannot parse throws
                // MalformedURLException to the caller.
                if (ocspUrlString != null && !ocspUrlString.isEmpty()) {
                    URL ocspUrl = new URL(ocspUrlString);
                    URI ocspUri;
                    try {
                        ocspUri = ocspUrl.toURI();
                    } catch (URISyntaxException e) {
                        ocspUri = new URI(ocspUrl.getProtocol(), ocspUrl.getUserInfo(),
                                ocspUrl.getHost(), ocspUrl.getPort(), ocspUrl.getPath(),
                                ocspUrl.getQuery(), ocspUrl.getRef());
                    }
                    // toASCIIString also percent-encodes non-ASCII characters.
                    incomingCertRevocatSettings.setOcspResponderAddress(ocspUri.toASCIIString());
                }
                // Only currentConfig is changed here; persisting it is left to the caller.
                currentConfig.setCertRevocatSettings(incomingCertRevocatSettings);
                currentConfigUpdated = true;
                break;
        }
        return currentConfigUpdated;
    }

    /** Class for handling updating and comparing of the session settings
     *  on the local appliance / SSH service.  This class will update whenever
     *  JSON settings are changed.
     */
    protected static class SessionSettingsManagement {

        /*
         * local ssh service settings
         */
        private final List<String> SSHD_RESTART_CMD =
                Arrays.asList("sudo", "/usr/bin/escWrite", "raid", "/config/signals/sshIdleTimeout");
        /**
         * sshd_config is read as a Java Properties file, and whitespace separates key from value
         * there, so the line "ClientAliveInterval 300" yields key ClientAliveInterval and value
         * "300". Lines starting with # are skipped.
         */
        private static final String SSHD_CONFIG_FILE = "/etc/ssh/sshd_config";
        private static final String SSHD_CONFIG_TIMEOUT_KEY = "ClientAliveInterval";

        public SessionSettingsManagement()
        {

        }


        /**
         * Loads the session settings from the web server properties.
         *
         * @return session settings. If the web server properties do not define
         * a timeout then a default value will be used.
         */
        public SessionSettings loadConfig() {
            Properties props = InitServlet
                    .loadWebserverEnvProperties(new Properties());
            // A non-numeric property value makes Integer.valueOf throw NumberFormatException,
            // which is not caught here.
            Integer timeout = SessionSettings.DEFAULT_SESSION_INACTIVE_PERIOD;
            if(null != props.getProperty(WSCONFIG_SESSION_PERIOD_KEY)){
                LOG.trace("Loading session timeout from wsconfig.xml");
                timeout = Integer.valueOf(props.getProperty(WSCONFIG_SESSION_PERIOD_KEY));
            }
            SessionSettings settings = new SessionSettings();
            settings.sessionInactivePeriod = timeout;
            LOG.trace("Completed load of session settings: {}", CommonFunctions.jsonify(settings));
            return settings;
        }

        /**
         * Compare and sync method for updating the sshd_config file on the local system if it's
         * out of sync.
         *
         * @param newConfig - config received for syncing
         * @throws Exception
         */
        public void compareAndSync(SessionSettings newConfig) throws Exception
        {
            // The sshd file is only managed on embedded devices.
            if (!deviceManager.isEmbedded()) {
                LOG.trace("Skipping compare of session settings, file: {}", SSHD_CONFIG_FILE);
                return;
            }
            Properties map = loadProps();
            if (!map.containsKey(SSHD_CONFIG_TIMEOUT_KEY)) {
                LOG.warn("Unable to determine current ssh timeout value");
                return;
            }
            String aliveValue = map.getProperty(SSHD_CONFIG_TIMEOUT_KEY);
            Integer timeout = null;
            try {
                timeout = Integer.valueOf(aliveValue);
            } catch (Exception e) {
                LOG.warn("Failed to parse {} from sshd_config, {}", SSHD_CONFIG_TIMEOUT_KEY,
                        aliveValue);
                return;
            }

            // Integer values are compared with equals, not ==. A null sessionInactivePeriod throws
            // here.
            if (!newConfig.sessionInactivePeriod.equals(timeout)) {
                LOG.trace("Updating due to differences in session timeout, old: {}, new: {}",
                        timeout, CommonFunctions.jsonify(newConfig.sessionInactivePeriod));
                // Restart ssh service with timeout parameter
                List<String> cmdList = new ArrayList<>(SSHD_RESTART_CMD);
                cmdList.add(String.valueOf(newConfig.sessionInactivePeriod));
                LOG.trace("Restarting ssh service: {}",
                        cmdList.stream().collect(Collectors.joining(" ")));
                ProcessBuilder pb = new ProcessBuilder(cmdList);
                Process p = pb.start();
                // Blocks until the command exits; destroy then releases the finished process.
                p.waitFor();
                p.destroy();
            }
            LOG.trace("Completed compare of session settings, file: {}", SSHD_CONFIG_FILE);
        }

        /**
         * Attempts to load the ssh properties file, if it is not found
         * then an empty Properties object will be returned.
         *
         * @return the loaded properties, if available
         * @throws IOException if the file cannot be read.
         */
        private Properties loadProps() throws IOException {
            Properties props = new Properties();
            try(FileInputStream in = new FileInputStream(SSHD_CONFIG_FILE)) {
                props.load(in);
            } catch (FileNotFoundException e) {
                LOG.warn("Failed to load sshd_config file: {}", SSHD_CONFIG_FILE);
            }
            return props;
        }
    }

    /*
     * Populate an incoming cert revocation settings object with the current models settings where
     * necessary.
     */
    private void populateIncomingRevocSettings(CertRevocatSettings incomingRevocSettings,
            CertRevocatSettings currentRevocationSettings)
    {
        // With no current settings, the incoming object is kept exactly as given.
        if (currentRevocationSettings == null) {
            return;
        }
        // Only null fields are filled; explicit values such as false or an empty address are kept.
        if (incomingRevocSettings.getRevocationChecking() == null)
            incomingRevocSettings.setRevocationChecking(
                    currentRevocationSettings.getRevocationChecking());
        if (incomingRevocSettings.getStrictCertVerificationEnabled() == null) {
            incomingRevocSettings.setStrictCertVerificationEnabled(
                    currentRevocationSettings.getStrictCertVerificationEnabled());
        }
        if (incomingRevocSettings.getOcspResponderAddress() == null) {
            incomingRevocSettings.setOcspResponderAddress(
                    currentRevocationSettings.getOcspResponderAddress());
        }
    }
}
