/*
 * Reads and writes configuration objects as records on a storage device, addressed by a group id
 * and key, through one record service created per provider. Loading swallows failures and returns
 * empty, while saving lets them reach the caller.
 */
package com.ni.eseries.aa.devicemgt.configproviders;

import com.ni.eseries.aa.devicemgt.ManagementClientRecordService;
import com.ni.eseries.aa.devicemgt.StorageDevice;

import devmgr.api.symbol.MCR_GROUP_ID;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores configurations in management client records (MCR) on the device.
 */
public class McrConfigProvider extends BaseConfigProvider {
    private static final Logger LOG = LoggerFactory.getLogger(McrConfigProvider.class);
    private final StorageDevice device;
    private final MCR_GROUP_ID groupId;
    private final String key;
    
    private final ManagementClientRecordService mcrService;
    
    public McrConfigProvider(StorageDevice device, MCR_GROUP_ID groupId, String key) {
        this.device = device;
        this.groupId = groupId;
        this.key = key;
        
        // The record service is bound to this device for the provider's whole life.
        this.mcrService = new ManagementClientRecordService(device);
    }

    @Override
    public <T> Optional<T> loadConfiguration(Class<T> cls) {
        LOG.debug("Loading config from mcr, device: {}, class: {}", device.getId(), cls.getName());
        Optional<T> cfg = Optional.empty();
        try {
            // Any failure is logged and the empty Optional set above is returned, so a read error
            // looks like a missing record.
            cfg = mcrService.getRecord(groupId, key, cls);
        } catch (Exception e) {
            LOG.warn("Failed to load mcr configuration, type: {}", cls.getName(), e);
        }
        return cfg;
    }

    @Override
    public <T> void saveConfiguration(T config) throws Exception {
        LOG.debug("Saving config to mcr, device: {}", device.getId());
        // Unlike loading, errors from the record write propagate to the caller.
        mcrService.putRecord(groupId, key, config);
    }


}
