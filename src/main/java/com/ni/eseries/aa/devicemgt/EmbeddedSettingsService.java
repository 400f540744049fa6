/*
 * Keeps the settings configuration of storage device "1" in up to three stores held in
 * providerMap: a cache, a settings file, and MCR when the system was not in lockdown at
 * construction. It then pushes changes out to syslog, session management, the web server and the
 * device's revocation settings. Loads read the cache first on the pool, then fall back to MCR,
 * then the file, then defaults. Whole or single-component updates run under the instance lock,
 * save to cache, then MCR when registered, then file, and then send only the notifications that
 * change needs. JMS listeners set up in the constructor call compareAndSync when the alt asks for
 * a reload, and refresh syslog or revocation settings from storage device events.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.configproviders.CacheConfigProvider;
import com.ni.eseries.aa.devicemgt.configproviders.FileConfigProvider;
import com.ni.eseries.aa.devicemgt.configproviders.McrConfigProvider;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.eventmgr.MessageBrokerClient;
import com.ni.eseries.aa.devicemgt.model.events.EventObjectIdentifier;
import com.ni.eseries.aa.devicemgt.model.events.EventType;
import com.ni.eseries.aa.devicemgt.model.events.MetadataChangeEvent;
import com.ni.eseries.aa.devicemgt.model.events.ObjectGraphChangeEvent;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import devmgr.api.model.ObjectType;
import devmgr.api.model.settings.AuthenticationSettings;
import devmgr.api.model.settings.CertRevocatSettings;
import devmgr.api.model.settings.LockoutSettings;
import devmgr.api.model.settings.ServerSettings;
import devmgr.api.model.settings.SessionSettings;
import devmgr.api.model.settings.SettingsComponent;
import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.model.settings.SyslogSettings;
import devmgr.api.symbol.CertificateRevocationSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * providerMap, deviceManager, mapper, getPool, getConfig, loadDefaultConfig and
 * handleCompareAndSync are not declared here, so they come from AbstractSettingsService.
 */
public class EmbeddedSettingsService extends AbstractSettingsService {
    
    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedSettingsService.class);

    /**
     * Matched case-insensitively against the modified field names of a storage system metadata
     * event to detect a rename.
     */
    private static final String ARRAY_NAME_FIELD = "arrayName";

    private final StorageDevice device;
    
    public EmbeddedSettingsService() throws SanModelException  {
        // A null lookup aborts construction with objectNotFound, so every instance holds a
        // non-null device for its whole life.
        device = deviceManager.getDevice("1");
        
        if (device == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        
        // FILE and CACHE are always registered; the cache provider is keyed by the device id.
        providerMap.put(LoaderTypes.FILE, new FileConfigProvider(SETTINGS_FILE));
        providerMap.put(LoaderTypes.CACHE, new CacheConfigProvider(device.getId()));
        
        // The MCR provider is only registered when the storage system is not in lockdown.
        if (!StorageSystemStatus.lockDown.equals(device.getStatus())) {
            // Lockdown is checked only once here, so MCR can be absent from providerMap; the save
            // paths below test for null before using it.
            providerMap.put(LoaderTypes.MCR, new McrConfigProvider(device, AbstractSettingsService.GROUP_ID, "SETTINGS"));
        }

        // Listeners are registered last because their callbacks read providerMap and device, which
        // are set above.
        setupListeners();
    }
    
    @Override
    public ListenableFuture<SettingsConfiguration> loadConfiguration() {
        // Only the cache read runs in this task; the fallback chain runs in the transform on the
        // same pool, so a caller's get() blocks until the whole chain has finished.
        Callable<Optional<SettingsConfiguration>> asyncTask = () -> {
          return providerMap.get(LoaderTypes.CACHE).loadConfiguration(SettingsConfiguration.class);
        };
        
        ListenableFuture<Optional<SettingsConfiguration>> asyncResult = getPool().submit(asyncTask);
        ListenableFuture<SettingsConfiguration> futureResult = Futures.transform(asyncResult, cacheCfg -> {
            LOG.trace("Starting load of settings configuration");
            if (cacheCfg.isPresent()) {
                return cacheCfg.get();
            }
            
            LOG.trace("Load miss, attempting mcr load");
            Optional<SettingsConfiguration> mcrCfg = Optional.empty();
            // Status is checked again on every load, so a device that is in lockdown now skips MCR
            // even when MCR was registered at construction.
            if (!StorageSystemStatus.lockDown.equals(device.getStatus())) {
                mcrCfg = providerMap.get(LoaderTypes.MCR).loadConfiguration(SettingsConfiguration.class);
            }
            if (mcrCfg.isPresent()) {
                return mcrCfg.get();
            }
            
            LOG.trace("Load miss, attempting file load");
            Optional<SettingsConfiguration> fileCfg = providerMap.get(LoaderTypes.FILE).loadConfiguration(SettingsConfiguration.class);
            if (fileCfg.isPresent()) {
                return fileCfg.get();
            }
            
            LOG.trace("Load miss, attempting default load");
            // Reached only when cache, MCR and file all return empty; the defaults are returned
            // without being saved to any store.
            SettingsConfiguration cfg = loadDefaultConfig();
            return cfg; 
        }, getPool());
        
        return futureResult;
    }

    @Override
    public synchronized void updateAllComponents(SettingsConfiguration config, boolean fromAlt) throws Exception  {
        LOG.trace("Starting update of all settings components, fromAlt: {}", fromAlt);
        // The JSON round trip gives an independent copy of the current configuration, so later
        // changes to the loaded object do not affect the comparisons in the fromAlt branch.
        SettingsConfiguration oldCfg = mapper.readValue(mapper.writeValueAsString(loadConfiguration().get()), SettingsConfiguration.class);
        
        // Replace missing components with defaults so the request never leaves a component null.
        if (Objects.isNull(config.getSyslog())) config.setSyslog(new SyslogSettings());
        if (Objects.isNull(config.getCertRevocatSettings())) config.setCertRevocatSettings(new CertRevocatSettings());
        if (Objects.isNull(config.getAuthentication())) config.setAuthentication(new AuthenticationSettings());
        if (Objects.isNull(config.getLockoutSettings())) config.setlockoutSettings(new LockoutSettings());
        if (Objects.isNull(config.getServerSettings())) config.setServerSettings(new ServerSettings());

        // The local path checks revocation first, then saves to every store, and then notifies; a
        // save that throws stops all later saves and notifications.
        if (!fromAlt) {

            // Compare the revocation settings against the settings.json file (if any) and
            // let EKMS know when they differ; notifyEkmsRevocationChange() is a no-op when
            // EKMS already matches.

            boolean reloadSslContext = false;
            // The file copy is the baseline here, not the cache, because revocation changes are
            // judged against what the settings file holds.
            Optional<SettingsConfiguration> settingsConfigFile = getConfig(LoaderTypes.FILE);
            if (settingsConfigFile.isPresent() &&  settingsConfigFile.get().getCertRevocatSettings() != null) {
                // Compare the values in the settings.json file against the values in the SettingsConfiguration instance being passed in and see if there are differences.
                if (!(config.getCertRevocatSettings().equals(settingsConfigFile.get().getCertRevocatSettings()))) {
                    // Example: the file has checking off and the request turns it on, so the
                    // objects differ, the SSL context is marked for reload and EKMS is offered the
                    // new values.
                    reloadSslContext = true;
                    notifyEkmsRevocationChange(config.getCertRevocatSettings());
                }
            }else{
                // No revocation settings in the settings.json file yet; only notify when revocation checking is enabled.
                if (config.getCertRevocatSettings().getRevocationChecking()) {
                    reloadSslContext = true;
                    notifyEkmsRevocationChange(config.getCertRevocatSettings());
                }
            }

            // Saves run in a fixed order: cache, then MCR when registered, then file.
            providerMap.get(LoaderTypes.CACHE).saveConfiguration(config);
            if (providerMap.get(LoaderTypes.MCR) != null) providerMap.get(LoaderTypes.MCR).saveConfiguration(config);
            providerMap.get(LoaderTypes.FILE).saveConfiguration(config);

            // Update devmgr session settings management that tracks the timeout for user sessions
            SessionSettingsManagement sessionMgr = new SessionSettingsManagement();
            // The session manager syncs before the client and web server are told about the new
            // timeout.
            sessionMgr.compareAndSync(config.getSession());

            notifyClientReload();
            notifyWebserverUpdateSessionTimeoutPeriod(config);
            SyslogFactory.getService().updateLogbackConfiguration(config.getSyslog().getServers());
            notifyWebserverUpdateServerSettings();
            
            // The SSL context reload runs after every other notification and only when a
            // revocation difference was found above.
            if (reloadSslContext) webserverReloadSslContext(); 
             
        }
        else {

            // Components are compared in a fixed order and only the first one that differs is
            // applied. For example, if both session and syslog changed, only session is applied.
            // notifyAlt is false, so no reload message goes back to the alt. If nothing differs,
            // nothing is saved.
            if(!Objects.equals(oldCfg.getSession(), config.getSession())) {
                updateComponent(config.getSession(), false, false);
            }
            else if(!Objects.equals(oldCfg.getSyslog(), config.getSyslog())) {
                updateComponent(config.getSyslog(), false, false);
            }
            else if(!Objects.equals(oldCfg.getCertRevocatSettings(), config.getCertRevocatSettings())) {
                updateComponent(config.getCertRevocatSettings(), false, false);
            }
            else if(!Objects.equals(oldCfg.getAuthentication(), config.getAuthentication())) {
                updateComponent(config.getAuthentication(), false, false);
            }
            else if(!Objects.equals(oldCfg.getLockoutSettings(), config.getLockoutSettings())) {
                updateComponent(config.getLockoutSettings(), false, false);
            }
            else if(!Objects.equals(oldCfg.getServerSettings(), config.getServerSettings())) {
                updateComponent(config.getServerSettings(), false, false);
            }
        }
    }

    @Override
    public synchronized void updateComponent(SettingsComponent comp, boolean notifyAlt, boolean preventSslContextReload) throws Exception {
    boolean reloadSslContext = false;
        boolean updateClient = false;
        boolean updateWebServerSessionTimeoutPeriod = false;
        boolean notifyEkmsOfChange = false;
        boolean updateWebServerSettings = false;
        SettingsConfiguration cfg = loadConfiguration().get();

        // The case is chosen from the simple name of comp's runtime class through
        // SettingsType.findByName.
        SettingsType type = SettingsType.findByName(comp.getClass().getSimpleName());
        LOG.trace("performing settings config update on component: {}", type);
        switch (type) {
            case syslog:
                SyslogSettings settings = (SyslogSettings) comp;
                // Logback is updated before the configuration is changed, so if it throws nothing
                // is saved.
                SyslogFactory.getService().updateLogbackConfiguration(settings.getServers());
                cfg.setSyslog((SyslogSettings) comp);
                break;
            case session:
                // Update Session settings management in devmgr.
                SessionSettingsManagement sessionMgr = new SessionSettingsManagement();
                sessionMgr.compareAndSync((SessionSettings) comp);
                cfg.setSession((SessionSettings) comp);
                updateClient = true;
                updateWebServerSessionTimeoutPeriod = true;

                break;
            case authentication:
                cfg.setAuthentication((AuthenticationSettings) comp);
                break;
            case lockout:
                cfg.setlockoutSettings((LockoutSettings) comp);
                break;
            case serverSettings:
                cfg.setServerSettings((ServerSettings) comp);
                updateWebServerSettings = true;
                break;
            case revocation:
                // Both flags are read before updateIfComponentChanged because cfg's revocation
                // settings are read again after it to compare the old and new state.
                boolean revocatCheckCurrentlyEnabled = cfg.getCertRevocatSettings().getRevocationChecking();
                boolean strictVerificationCurrentlyEnabled = cfg.getCertRevocatSettings().getStrictCertVerificationEnabled();
                if (updateIfComponentChanged(comp, type, cfg)) {
                    // A reload is needed when checking or strict verification is on before or
                    // after the change. For example, strict going from off to on reloads, while
                    // all four flags off skips the reload but still notifies EKMS.
                    if (revocatCheckCurrentlyEnabled || cfg.getCertRevocatSettings().getRevocationChecking()
                        || (strictVerificationCurrentlyEnabled || cfg.getCertRevocatSettings().getStrictCertVerificationEnabled())) {
                        reloadSslContext = true;
                    }
                    notifyEkmsOfChange = true;
                }
                else {
                    // An unchanged revocation component returns early, with no save and no
                    // notification, not even to the alt.
                    return;
                }
                break;
            default:
                // An unknown type still falls through to the saves and to notifyAlt with the
                // configuration unchanged.
                LOG.warn("Unknown component: {}" ,comp.getClass().getSimpleName());
                break;
        }

        // Every update is saved in the same order as a full update: cache, MCR (when registered), then file.
        providerMap.get(LoaderTypes.CACHE).saveConfiguration(cfg);
        if (providerMap.get(LoaderTypes.MCR) != null) providerMap.get(LoaderTypes.MCR).saveConfiguration(cfg);
        providerMap.get(LoaderTypes.FILE).saveConfiguration(cfg);

        LOG.trace("sending notifications after update, notifyAlt: {}, reloadSslContext: {}, preventSslContextReload: {}, updateClient: {},"
                + "updateWebServerSessionTimeoutPeriod: {}, updateWebServerSettings: {}", 
                notifyAlt, reloadSslContext, preventSslContextReload, updateClient, updateWebServerSessionTimeoutPeriod, updateWebServerSettings);
        if (notifyAlt) {
            notifyAltReload();
        }
        // A reload happens only when a revocation case asked for it and the caller did not
        // suppress it.
        if (reloadSslContext && !preventSslContextReload) {
            webserverReloadSslContext();
        }
        if (updateClient) {
            notifyClientReload();
        }
        if (updateWebServerSessionTimeoutPeriod){
            notifyWebserverUpdateSessionTimeoutPeriod(cfg);
        }
        if (notifyEkmsOfChange) {
            // This receives cfg's revocation settings after the update; notifyEkmsRevocationChange
            // writes to the device only when they differ from what EKMS reports.
            notifyEkmsRevocationChange(cfg.getCertRevocatSettings());
        }
        if (updateWebServerSettings) {
            notifyWebserverUpdateServerSettings();
        }
    }

    @Override
    public void compareAndSync(boolean fromAlt) throws SanModelException {
        LOG.debug("Compare and sync settings configuration");
        
        Optional<SettingsConfiguration> cacheCfg = getConfig(LoaderTypes.CACHE);
        Optional<SettingsConfiguration> fileCfg = getConfig(LoaderTypes.FILE);
        
        LOG.trace("Loaded cache config for comparison: {}", CommonFunctions.jsonify(cacheCfg.orElse(null)));
        LOG.trace("Loaded file config for comparison: {}", CommonFunctions.jsonify(fileCfg.orElse(null)));
        
        List<Optional<SettingsConfiguration>> cfgs = new ArrayList<>();
        Optional<SettingsConfiguration> mcrCfg = getConfig(LoaderTypes.MCR);
        LOG.trace("Loaded mcr config for comparison: {}", CommonFunctions.jsonify(mcrCfg.orElse(null)));
        
        // Example: MCR empty and file present gives main file and list [MCR, cache]; MCR present,
        // or both empty, gives main MCR and list [cache, file].
        if (!mcrCfg.isPresent() && fileCfg.isPresent()) {
            LOG.debug("Sending handleCompareAndSync with file as main configuration");
            cfgs.add(mcrCfg);
            cfgs.add(cacheCfg);
            handleCompareAndSync(fileCfg, cfgs, fromAlt);
        } else {
            cfgs.add(cacheCfg);
            cfgs.add(fileCfg);
            handleCompareAndSync(mcrCfg, cfgs, fromAlt);
        }

        LOG.info("Completed settings configuration compare and sync");
    }

    /**
     * Raises a session timeout change event for this device; it is called after session settings
     * change on the local path.
     */
    protected void notifyClientReload() {
        LOG.trace("Notifying client of session timeout change");
        EventGenerator.generateSessionTimeoutChangeEvent(device.getId());
    }
    
    /**
     * Uses one non-transacted, auto-acknowledge session for both consumers. A JMSException is
     * logged and the constructor still completes, with no listeners.
     */
    private void setupListeners() {
        try {
            MessageBrokerClient client = MessageBrokerClient.getInstance();

            Session session = client.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic reloadSettingsTopic = session.createTopic("altsettingsreload");
            // The message body is ignored, so any message on this topic starts
            // compareAndSync(true); failures are logged without the exception.
            session.createConsumer(reloadSettingsTopic).setMessageListener(message -> {
                try {
                    compareAndSync(true);
                } catch (Exception e) {
                    LOG.warn("Failed compare and sync on alt");
                }
            });

            Topic storageDeviceTopic = session.createTopic("sd_events");
            // Every storage device event goes through changeEventNotification, which hands it to
            // both handlers below.
            session.createConsumer(storageDeviceTopic).setMessageListener(message -> changeEventNotification(message));
        }
        catch (JMSException e) {
            LOG.error("Failed to setup settings service internal message listener.", e);
        }
    }

    /**
    * This method will listen to events broadcast on the storage device topic.
    */
    private void changeEventNotification(Message message) {
        try {
            // Only object messages carry an event; each handler below then returns early when the
            // event is of a type it does not handle.
            if (!(message instanceof ObjectMessage)) {
                return;
            }
            Object event = ((ObjectMessage)message).getObject();
            updateSyslogArrayName(event);
            updateCertRevocatSettings(event);
        } 
        catch (JMSException e) {
            LOG.error("Failed to get the ObjectGraphChangeEvent.", e);
        }
    }

    private void updateSyslogArrayName(Object event) {
         // Instance of the event type that is interesting for updating the syslog instance array name
        if (!(event instanceof MetadataChangeEvent)) {
            return;
        }

        // Need to refresh and update the syslog array name
        MetadataChangeEvent metadataChangeEvent = (MetadataChangeEvent)event;
        // Only storage system metadata changes can carry an array name change.
        if (!EventType.storageSystemMDChangeEvent.equals(metadataChangeEvent.getEventType())) {
            return;
        }
 
        boolean arrayNameChanged = false;
        // The label lets a match in the inner field loop end the outer loop at once.
        outerloop:
        for (EventObjectIdentifier modifiedObject : metadataChangeEvent.getModifiedObjects()) {
            if (modifiedObject.type.equals(ObjectType.storageSystem)){
                for (String field : modifiedObject.modifiedFields) {
                    if (field.equalsIgnoreCase(ARRAY_NAME_FIELD)) {
                        arrayNameChanged = true;
                        break outerloop;
                    }
                }
                // Only the first storage system entry is checked
                break;
            }
        }

        if (!arrayNameChanged) {
            return;
        }

        try {
            // Syslog servers are read from the cache only; an empty cache or any exception leaves
            // logback unchanged, and an exception is logged.
            Optional<SettingsConfiguration> cacheCfg = providerMap.get(LoaderTypes.CACHE).loadConfiguration(SettingsConfiguration.class);
            if (cacheCfg.isPresent()) {
                SyslogSettings syslogSettings = cacheCfg.get().getSyslog();

                // Only need to update logback configuration if there are syslog servers. New array name will be used server config if any
                if (!syslogSettings.getServers().isEmpty()) {
                    // The same server list is reapplied so that logback picks up the new array
                    // name.
                    SyslogFactory.getService().updateLogbackConfiguration(syslogSettings.getServers());
                }
            }
        }
        catch (Exception e) {
            LOG.error("Unable to update the the syslog instances for changed array name.", e);
        }
    }

    private void updateCertRevocatSettings(Object event) {
        // Instance of the event type that is interesting for updating the CertRevocatSettings
        if (!(event instanceof ObjectGraphChangeEvent)) {
            return;
        }

        // no-op if it's not CertRevocatSettings being added, deleted or modified
        ObjectGraphChangeEvent objectGraphChangeEvent = (ObjectGraphChangeEvent)event;
        if (!EventType.objectGraphChangeEvent.equals(objectGraphChangeEvent.getEventType())) {
            return;
        }
        boolean certRevocatChanged = false;
        // The added list gets the deleted and modified entries appended, so a single loop checks
        // all three.
        List <EventObjectIdentifier> eventObjectIdentifierList = objectGraphChangeEvent.getAddedObjects();
        eventObjectIdentifierList.addAll(objectGraphChangeEvent.getDeletedObjects());
        eventObjectIdentifierList.addAll(objectGraphChangeEvent.getModifiedObjects());

        for (EventObjectIdentifier eventObjectIdentifier : eventObjectIdentifierList) {
            // One entry of the EKMS revocation type is enough to trigger a refresh.
            if (eventObjectIdentifier.type.equals(ObjectType.ekmsCertRevocatSettings)) {
                certRevocatChanged = true;
                break;
            }
        }

        if (!certRevocatChanged) {
            return;
        }

        // Must be notification of a change in cert revocation. 
        // Grab the revocation settings and redo the revocation settings
        // in the settings.json file by calling updateComponent().
        CertificateRevocationSettings ekmsRevocationSettings = getEkmsRevocationSettings();
        // The file is read only to keep its strict verification flag.
        Optional<SettingsConfiguration> fileCfg = providerMap.get(LoaderTypes.FILE).loadConfiguration(SettingsConfiguration.class);
        // The check flag and OCSP address come from EKMS. Strict verification has no EKMS
        // counterpart here, so it is kept from the file configuration, or the default when the file has none.
        CertRevocatSettings newRevocationSettingsFile = new CertRevocatSettings(
            ekmsRevocationSettings.isCertificateRevocationCheckEnabled(), ekmsRevocationSettings.getOcspResponderAddress(),
            (fileCfg.isPresent() && fileCfg.get().getCertRevocatSettings() != null)
                ? fileCfg.get().getCertRevocatSettings().getStrictCertVerificationEnabled()
                : new CertRevocatSettings().getStrictCertVerificationEnabled());
        
        try {
            // The settings go through updateComponent without notifying the alt. Its check against
            // EKMS then finds no difference, because the check flag and OCSP address were just
            // read from EKMS, so nothing is written back to the device.
            updateComponent(newRevocationSettingsFile, false, false);
        }
        catch (Exception e) {
            LOG.error("Unable to update the the certificate revocation settings in the settings.json file.", e);
        }
    }

    /**
     * Writes to the device only when the given settings differ from EKMS in the check flag or the
     * OCSP address.
     */
    private void notifyEkmsRevocationChange(CertRevocatSettings certRevocatSettingsFile) {

        // Compare current EKMS Revocation settings to the new settings.
        if (doEkmsRevocationSettingsDiffer(certRevocatSettingsFile)) {
            CertificateRevocationSettings newEkmsRevocationSettings = new CertificateRevocationSettings();

            newEkmsRevocationSettings.setCertificateRevocationCheckEnabled(certRevocatSettingsFile.getRevocationChecking());

            // Set both the ocsp responder address and the flag that the ocsp responder address has been set.
            // If ocsp responder address is empty set flag to false. If ocsp responder address is non empty
            // turn flag to true.

            String ocspUrl = certRevocatSettingsFile.getOcspResponderAddress();
            // Example: an empty address is sent with the set flag false, and any non-empty address
            // is sent with the flag true.
            if (ocspUrl.isEmpty()) {
                newEkmsRevocationSettings.setOcspResponderAddress(ocspUrl);
                newEkmsRevocationSettings.setIsOCSPResponderAddressSet(false);
            } 
            else {
                newEkmsRevocationSettings.setOcspResponderAddress(ocspUrl);
                newEkmsRevocationSettings.setIsOCSPResponderAddressSet(true);
            }

            // The client is closed by try-with-resources; a failure is only logged, so updates and
            // saves already done are kept.
            try (FTClient ftClient = device.getConPool().getFTClient()) {
                ftClient.call("setCertificateRevocationSettings", newEkmsRevocationSettings);
            }
            catch (Exception e) {
                // Catch the error and log it. Don't bother with error handling, because this is just an attempt
                // to alert CFW that revocation settings were changed.
                LOG.error("Unable to notify CFW that revocation settings have changed.", e);
            }
        }
    }

    private boolean doEkmsRevocationSettingsDiffer(CertRevocatSettings certRevocatSettings) {
        CertificateRevocationSettings ekmsRevocationSettings = getEkmsRevocationSettings();
        // Strict verification is copied from the argument, so the comparison covers only the check
        // flag and the OCSP address. For example, a difference in strict alone returns false.
        CertRevocatSettings currentEkmsCertRevocatSettings = new CertRevocatSettings(
            ekmsRevocationSettings.isCertificateRevocationCheckEnabled(), ekmsRevocationSettings.getOcspResponderAddress(), certRevocatSettings.getStrictCertVerificationEnabled());
        
        if (currentEkmsCertRevocatSettings.equals(certRevocatSettings)) {
            return false;
        }
        return true;
    }

    private void notifyAltReload() {
        LOG.trace("Notifying alt of topic: {}", "altsettingsreload");
        AltMessageBrokerClient altBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        // The message body is empty because the listener on this topic does not read it.
        altBrokerClient.sendTextMessage("altsettingsreload", "");    
    }

    private CertificateRevocationSettings getEkmsRevocationSettings() {
        // Read the EKMS (Enterprise Key Management System) certificate revocation settings
        // from the device's object graph.
        return device.getGraph().getSa().getSecuritySettings().getCertificateRevocationSettings();
    }
}
