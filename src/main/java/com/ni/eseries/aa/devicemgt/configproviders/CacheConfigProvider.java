/*
 * Keeps configurations in memory in a map shared by all instances, so providers built with the
 * same id read and write the same entry.
 */
package com.ni.eseries.aa.devicemgt.configproviders;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches configurations in a static map keyed by the config id.
 */
public class CacheConfigProvider extends BaseConfigProvider {
    private static final Logger LOG = LoggerFactory.getLogger(CacheConfigProvider.class);
    /**
     * Static, so entries outlive any provider instance; there is one object per id whatever its
     * type.
     */
    private static final ConcurrentMap<String, Object> cachedConfigs = new ConcurrentHashMap<String, Object>();

    private final String configId;
    
    public CacheConfigProvider(String id) {
        configId = id;
    }

    @Override
    public <T> Optional<T> loadConfiguration(Class<T> cls) {
        LOG.debug("Loading config from cache, device: {}, class: {}", configId, cls.getName());
        // Unchecked cast: cls is only logged, so an entry stored as another type fails with
        // ClassCastException where the caller uses it.
        Optional<T> cfg = (Optional<T>)Optional.ofNullable(cachedConfigs.get(configId));
        return cfg;
    }

    @Override
    public <T> void saveConfiguration(T config) throws Exception {
        LOG.debug("Saving config to cache, device: {}", configId);
        // Replaces any earlier entry for this id; a null config makes ConcurrentHashMap throw
        // NullPointerException.
        cachedConfigs.put(configId, config);
    }
    
}
