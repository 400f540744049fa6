/*
 * Keeps an audit log configuration in step between a configuration file and a per-device cache,
 * using one fixed device id for every cache access. Syncing treats the file as authoritative: it
 * copies the file settings into the cache when they differ, and caches the defaults only when
 * neither source has a configuration. Loading falls back from the cache to the file to the default
 * configuration, and saving writes the cache before the file.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuditLogConfigService implements AuditLogConfigService {
    private static final Logger LOG = LoggerFactory.getLogger(EmbeddedAuditLogConfigService.class);

    private  AuditLogConfiguration cachedConfig = null;

    @Override
    public void compareAndSyncRecords() {
        // compare file configuration with the cached configuration, save the file to cache if there
        // is any difference
        AuditLogConfiguration fileCfg = loadConfigurationFile();
        AuditLogConfiguration cacheCfg = loadConfigurationCache(getDeviceId());

        LOG.debug("Syncing audit log configurations - file: {}, cache: {}",
                jsonifyConfig(fileCfg), jsonifyConfig(cacheCfg));

        // if both of the settings are null, cache the default settings.
        if ((fileCfg == null) && (cacheCfg == null)) {
            // With no file and no cache entry, the default is cached but no file is written.
            writeConfigurationCache(getDeviceId(), getDefaultConfiguration());
            LOG.debug("Caching default audit log configuration");
            return;
        }

        // A null file with a non-null cache takes neither branch, so the cached entry stays as it
        // is.
        if (fileCfg != null) {
            // the file configuration wins; copy it to the cache when they differ
            if (!fileCfg.equals(cacheCfg)) {
                LOG.info("Sync required for audit log configuration");
                writeConfigurationCache(getDeviceId(), fileCfg);
            } else {
                LOG.debug("Audit log configurations in sync");
            }
        }
    }

    @Override
    public ListenableFuture<AuditLogConfiguration> loadConfiguration() {
        if (cachedConfig != null) {
            LOG.trace("Cache hit, loading cached audit log configuration");
            return Futures.immediateFuture(loadConfigurationCache(getDeviceId()));
        }

        LOG.debug("Cache miss, loading file configuration");
        AuditLogConfiguration configuration = loadConfigurationFile();

        // The default returned here is not cached.
        if (configuration == null) {
            LOG.debug("Audit log configuration load failed, using default configuration");
            return Futures.immediateFuture(getDefaultConfiguration());
        }

        return Futures.immediateFuture(configuration);
    }

    @Override
    public void saveConfiguration(AuditLogConfiguration config) {
        // cache it first
        writeConfigurationCache(getDeviceId(), config);
        // write to the config file
        writeConfigurationFile(config);
    }

    @Override
    public String getDeviceId() {
        // A fixed identifier, so every cache read and write in this class uses the same cache
        // entry.
        return "b86b6b32-5f7c-11e8-9c2d-fa7ae01bbebc";
    }
}
