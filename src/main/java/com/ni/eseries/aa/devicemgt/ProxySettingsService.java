/*
 * Settings service for the proxy, backed by a cache provider under the "proxy" key and by a
 * settings file provider. Loading runs on the pool and tries the cache, then the file, then
 * built-in defaults. Updates load the whole configuration, change one component, save to cache and
 * then file, and then send only the notifications that component needs. compareAndSync checks the
 * file copy against the cache copy.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.configproviders.CacheConfigProvider;
import com.ni.eseries.aa.devicemgt.configproviders.FileConfigProvider;
import com.ni.eseries.aa.devicemgt.eventmgr.EventGenerator;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.model.settings.AuthenticationSettings;
import devmgr.api.model.settings.CertRevocatSettings;
import devmgr.api.model.settings.LocalUsersSettings;
import devmgr.api.model.settings.ServerSettings;
import devmgr.api.model.settings.SessionSettings;
import devmgr.api.model.settings.SettingsComponent;
import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.model.settings.SyslogSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxySettingsService extends AbstractSettingsService {

  private static final Logger LOG = LoggerFactory.getLogger(ProxySettingsService.class);
  private static final String PROXY_CACHE_KEY = "proxy";

  public ProxySettingsService() {
    super();
    // Both providers must be registered here because every load and save looks them up in
    // providerMap.
    providerMap.put(LoaderTypes.FILE, new FileConfigProvider(SETTINGS_FILE));
    providerMap.put(LoaderTypes.CACHE, new CacheConfigProvider(PROXY_CACHE_KEY));
  }

  @SuppressWarnings("unchecked")
  @Override
  public ListenableFuture<SettingsConfiguration> loadConfiguration() {
    final Callable<Optional<SettingsConfiguration>> asyncTask = (() -> {
           return providerMap.get(LoaderTypes.CACHE)
               .loadConfiguration(SettingsConfiguration.class);
        });
    
    // The cache read runs on the pool. The transform also runs on the pool and falls back to the
    // file only on a cache miss.
    final ListenableFuture<Optional<SettingsConfiguration>> asyncResult = getPool().submit(asyncTask);

    final ListenableFuture<SettingsConfiguration> futureResult = Futures.transform(asyncResult, (cacheCfg) ->
        {
          LOG.trace("Starting load of settings configuration");
          if (cacheCfg.isPresent()) {
            return cacheCfg.get();
          }
          LOG.trace("Load miss, attempting file load");
          final Optional<SettingsConfiguration> fileCfg = providerMap.get(LoaderTypes.FILE)
              .loadConfiguration(SettingsConfiguration.class);
          if (fileCfg.isPresent()) {
            return fileCfg.get();
          }
          LOG.trace("Load miss, attempting default load");
          // Defaults are returned but not saved by this load.
          SettingsConfiguration cfg = loadDefaultConfig();
          return cfg;
        }, getPool());
    
    return futureResult;
  }

  @Override
  public synchronized void updateAllComponents(final SettingsConfiguration config, boolean fromAlt) throws Exception {
    //When loadConfig is used, it will return with a null for these components as a default
    //We need to make up for this difference for the proxy
    if (Objects.isNull(config.getSyslog())){
      config.setSyslog(new SyslogSettings());
    }
    if (Objects.isNull(config.getCertRevocatSettings())){
      config.setCertRevocatSettings(new CertRevocatSettings());
    }
    if(Objects.isNull(config.getAuthentication())){
      config.setAuthentication(new AuthenticationSettings());
    }
    if(Objects.isNull(config.getServerSettings())){
      config.setServerSettings(new ServerSettings());
    }

    // Cache is written before file, the same order updateComponent uses.
    providerMap.get(LoaderTypes.CACHE).saveConfiguration(config);
    providerMap.get(LoaderTypes.FILE).saveConfiguration(config);

    // Session settings are synced and the webserver is notified of timeout and server settings on
    // every full update, whatever changed.
    SessionSettingsManagement sessionMgr = new SessionSettingsManagement();
    sessionMgr.compareAndSync(config.getSession());
    notifyWebserverUpdateSessionTimeoutPeriod(config);
    notifyWebserverUpdateServerSettings();

  }

  @Override
  public synchronized void updateComponent(SettingsComponent comp, boolean notifyAlt, boolean preventSslContextReload) throws Exception {
    LOG.trace("Saving settings configuration");

    boolean reloadSslContext = false;
    boolean updateClient = false;
    boolean updateWebServerSessionTimeoutPeriod = false;
    boolean updateWebServerSettings = false;
    
    // Blocks until the load finishes. Because this method is synchronized, concurrent updates
    // cannot interleave their load, modify and save steps.
    final SettingsConfiguration config = loadConfiguration().get();

    // The component's class simple name picks the case through SettingsType.findByName.
    SettingsType type = SettingsType.findByName(comp.getClass().getSimpleName());
    switch (type) {
      case revocation:
        // Read before the update, because updateIfComponentChanged may change config.
        boolean revocatCheckCurrentlyEnabled = config.getCertRevocatSettings().getRevocationChecking();
        if (updateIfComponentChanged(comp, type, config)) {
          // Reloads when checking was on before or after the change. Going from off to on reloads,
          // but a change that leaves checking off does not.
          if (revocatCheckCurrentlyEnabled || config.getCertRevocatSettings().getRevocationChecking()){
              reloadSslContext = true;
          }
        }
        else{
          // Unchanged revocation settings return before saving or notifying.
          return; //revocation settings did not change, don't do anything
        }
        break;
      case session:
        config.setSession((SessionSettings) comp);
        updateClient = true;
        updateWebServerSessionTimeoutPeriod = true;
        break;
      case localUsers:
        // Local user and authentication settings are saved without any notification.
        config.setLocalUsersSettings((LocalUsersSettings) comp);
        break;
      case authentication:
        config.setAuthentication((AuthenticationSettings) comp);
        break;
      case serverSettings:
        config.setServerSettings((ServerSettings) comp);
        updateWebServerSettings = true;
        break;
      default:
        // An unknown component still leads to saving the unchanged configuration.
        LOG.warn("Unknown component: {}", comp.getClass().getSimpleName());
        break;
    }
    
    providerMap.get(LoaderTypes.CACHE).saveConfiguration(config);
    providerMap.get(LoaderTypes.FILE).saveConfiguration(config);

    LOG.trace("sending notifications after update, reloadSslContext: {}, preventSslContextReload: {}, updateClient: {}, "
        + "updateWebServerSessionTimeoutPeriod: {}, updateWebServerSettings: {}", reloadSslContext, preventSslContextReload, updateClient, updateWebServerSessionTimeoutPeriod, updateWebServerSettings);

    // preventSslContextReload suppresses only the SSL reload; the other notifications still go
    // out.
    if (reloadSslContext && !preventSslContextReload) {
      webserverReloadSslContext();
    }

    if (updateClient) {
      notifyClientReload();
    }

    if (updateWebServerSessionTimeoutPeriod) {
      notifyWebserverUpdateSessionTimeoutPeriod(config);
    }

    if (updateWebServerSettings) {
      notifyWebserverUpdateServerSettings();
    }
  }

  @Override
  public void compareAndSync(boolean fromAlt) throws SanModelException {
    LOG.debug("Compare and sync settings configuration");

    // The file copy is the reference, and the cache is the only copy compared against it.
    final Optional<SettingsConfiguration> cacheCfg = getConfig(LoaderTypes.CACHE);
    final Optional<SettingsConfiguration> fileCfg = getConfig(LoaderTypes.FILE);

    LOG.trace("Loaded cache config for comparison: {}", CommonFunctions.jsonify(cacheCfg.orElse(null)));
    LOG.trace("Loaded file config for comparison: {}", CommonFunctions.jsonify(fileCfg.orElse(null)));

    List<Optional<SettingsConfiguration>> cfgs = new ArrayList<>();
    cfgs.add(cacheCfg);
    
    handleCompareAndSync(fileCfg, cfgs, fromAlt);
    
    LOG.info("Completed settings configuration compare and sync");
  }

  protected void notifyClientReload() {
    // Called only for session updates.
    LOG.trace("Notifying client of session timeout change");
    EventGenerator.generateSessionTimeoutChangeEvent(null);
  }
}
