/*
 * Keeps the audit log configuration consistent across three stores: a JSON record in the MCR under
 * one key, a local file, and an in-memory cache keyed by device id. MCR reads run as tasks on a
 * shared database pool and return futures, and follow-up transforms and callbacks run on that same
 * pool to fall back to the file or to defaults and then fill the cache. Saving writes all three
 * stores in order on the calling thread and then tells the alternate controller to sync. The
 * compare-and-sync path treats the MCR copy as the source of truth and overwrites the file and
 * cache when either differs from it.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ni.eseries.aa.devicemgt.bdb.DatabaseExecutor;
import com.ni.eseries.aa.devicemgt.cluster.AltMessageBrokerClient;
import com.ni.eseries.aa.devicemgt.cluster.ClusterManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.symbol.MCR_GROUP_ID;

import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbeddedAuditLogConfigService implements AuditLogConfigService {

    private final Logger LOG = LoggerFactory.getLogger(EmbeddedAuditLogConfigService.class);

    private static final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
    /**
     * Resolved once with device id "1" when the instance is created; loadConfiguration,
     * saveConfiguration and getDeviceId use this field, while compareAndSyncRecords looks the
     * device up again on each call.
     */
    private final StorageDevice device = DeviceManagerFactory.getInstance().getDeviceManager().getDevice("1");

    private static final String AUDIT_LOG_KEY = "AUDITLOG";
    private static final MCR_GROUP_ID GROUP_ID = MCR_GROUP_ID.ldapConfiguration;

    /**
     * Shared by every instance; the listening decorator makes submit return a ListenableFuture,
     * which the Futures.transform and addCallback calls below chain onto.
     */
    private static final ListeningScheduledExecutorService pool = MoreExecutors.listeningDecorator(DatabaseExecutor.getPool());

    @Override
    public void compareAndSyncRecords() throws SanModelException {
        LOG.debug("Compare and sync audit log configuration");

        // get the device we're operating on
        DeviceManager mgr = DeviceManagerFactory.getInstance().getDeviceManager();
        // Only an embedded device manager supports this; otherwise the exception is thrown before
        // any store is read.
        if (!mgr.isEmbedded()) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        }

        // This local shadows the field of the same name, and the anonymous callback below captures
        // this local.
        StorageDevice device = mgr.getDevice("1");
        if (device == null) {
            LOG.warn("Storage device null, unable to perform compareAndSync, {}", "1");
            return;
        }

        // load and compare all three sources
        ListenableFuture<AuditLogConfiguration> future = loadConfigurationMcr(device);
        // The comparison runs later on the pool, so this method returns before syncing finishes
        // and no sync error reaches the caller.
        Futures.addCallback(future, new FutureCallback<AuditLogConfiguration>() {
            @Override
            public void onSuccess(@Nullable AuditLogConfiguration mcrCfg) {

                AuditLogConfiguration fileCfg = loadConfigurationFile();
                AuditLogConfiguration cacheCfg = loadConfigurationCache(device.getId());

                LOG.trace("Syncing audit log configurations - mcr: {}, file: {}, cache: {}",
                    jsonifyConfig(mcrCfg), jsonifyConfig(fileCfg), jsonifyConfig(cacheCfg));

                // if all three are null we don't have a saved config, so cache the default, don't write through
                if (mcrCfg == null && fileCfg == null && cacheCfg == null) {
                    AuditLogConfiguration cfg = new AuditLogConfiguration();
                    cfg.setDefaults();
                    writeConfigurationCache(device.getId(), cfg);
                    LOG.debug("Caching default audit log configuration");
                    return;
                }

                // A null MCR result covers both a missing key and any read or parse failure; in
                // either case, when the file or cache still holds a config, nothing is changed.
                if (mcrCfg == null) {
                    LOG.warn("Failed to load audit log configuration from mcr for sync");
                    return;
                }

                // if the file or cache copy doesn't match the mcr, update both from the mcr
                if (mcrCfg.equals(fileCfg) && mcrCfg.equals(cacheCfg)) {
                    LOG.debug("Audit log configurations in sync");
                    return;
                }

                // Both copies are rewritten even when only one differs, for example when the file
                // matches the MCR but the cache does not.
                LOG.info("Sync required for audit log configuration");
                writeConfigurationFile(mcrCfg);
                writeConfigurationCache(device.getId(), mcrCfg);
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.warn("Failed to load audit log configuration for sync");
            }
        }, getPool());
    }

    @Override
    public ListenableFuture<AuditLogConfiguration> loadConfiguration() {

        // A hit returns an already completed future without touching the MCR; a null device id
        // always goes down the slower MCR path.
        if (device.getId() != null && cachedConfigs.containsKey(device.getId())) {
            LOG.trace("Cache hit, loading cached audit log configuration, device: {}", device.getId());
            return Futures.immediateFuture(loadConfigurationCache(device.getId()));
        }
        LOG.debug("Cache miss, loading mcr/file configuration, device: {}", device.getId());

        ListenableFuture<AuditLogConfiguration> future = loadConfigurationMcr(device);

        // Falls back in the order MCR, then file, then defaults, so the transformed future never
        // yields null.
        ListenableFuture<AuditLogConfiguration> futureCfg = Futures.transform(future, (cfg) -> {

            // if the mcr version is null, that means we failed to load the audit config, so let's load from the file
            if (cfg == null) {
                LOG.debug("Audit log configuration load failed, attempting local file load");
                cfg = loadConfigurationFile();
            }

            // if we still have a null audit log configuration, let's just make a default configuration
            if (cfg == null) {
                LOG.debug("Audit log configuration load failed, using default configuration");
                cfg = new AuditLogConfiguration();
                cfg.setDefaults();
            }
            return cfg;

        }, getPool());

        // The cache is filled by a separate callback, so callers of the returned future may see it
        // complete before the cache write, and an immediate second call can still miss the cache.
        Futures.addCallback(futureCfg, new FutureCallback<AuditLogConfiguration>() {
            @Override
            public void onSuccess(@Nullable AuditLogConfiguration result) {
                if (result == null) {
                    LOG.error("Error audit log null for device: {}", device.getId());
                    return;
                }
                if (device.getId() == null) {
                    // won't write to cache for device with no id (this shouldn't happen)
                    LOG.error("Skipping configuration cache due to device id being null");
                    return;
                }
                LOG.info("Loaded audit log configuration, device: {}, {}", device.getId(), jsonifyConfig(result));
                writeConfigurationCache(device.getId(), result);
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.error("Error loading audit log configuration", t);
            }
        }, getPool());
        return futureCfg;
    }

    @Override
    public void saveConfiguration(AuditLogConfiguration config) throws Exception {

        // write to all locations.  mcr,filesystem,cache
        writeConfigurationMcr(device, config);
        // Reached only when the MCR write succeeded, because writeConfigurationMcr throws
        // IllegalStateException on failure, which skips the cache, the file and the alternate
        // notification.
        writeConfigurationCache(device.getId(), config);
        writeConfigurationFile(config);

        LOG.debug("Notifying alt of topic: {}", "auditlogcfgsync");
        // The topic name is sent as the message text with an empty second argument.
        AltMessageBrokerClient altBrokerClient = ClusterManagerFactory.getAltMessageBrokerClient();
        altBrokerClient.sendTextMessage("auditlogcfgsync", "");
    }

    @Override
    public String getDeviceId() {
        return device.getId();
    }

    private ListeningScheduledExecutorService getPool() {
        return pool;
    }

    // MCR storage access

    @VisibleForTesting
    private ListenableFuture<AuditLogConfiguration> loadConfigurationMcr(final StorageDevice device) {

        // Every exception is caught and logged inside the task, so the future completes with null
        // for a load failure rather than failing.
        Callable<AuditLogConfiguration> asyncTask = () -> {

            LOG.debug("Loading audit log configuration from mcr, device: {}", device.getId());
            AuditLogConfiguration cfg = null;

            try {
                // A new record service is created for each load, using the device passed in, not
                // the field.
                ManagementClientRecordService mcrService = new ManagementClientRecordService(device);
                // only read the record if its key exists in the mcr
                if (mcrService.getKeys().contains(AUDIT_LOG_KEY)) {

                    byte[] data = readMcrData(mcrService);
                    // Decoded with the same default encoding that writeConfigurationMcr uses to
                    // encode, so the stored JSON round-trips.
                    String record = new String(data, CommonsAccessor.get().getDefaultEncoding());
                    LOG.debug("Audit log record loaded from mcr: {}", record);

                    // If readMcrData returned zero bytes, Jackson cannot parse the empty string
                    // and throws; the catch below leaves cfg null.
                    cfg = mapper.readValue(record, AuditLogConfiguration.class);
                }
            } catch (Exception e) {
                LOG.warn("Failed to load audit log configuration.", e);
            }
            return cfg;
        };
        ListenableFuture<AuditLogConfiguration> future = getPool().submit(asyncTask);
        return future;
    }

    @VisibleForTesting
    private void writeConfigurationMcr(final StorageDevice device, final AuditLogConfiguration config) {

        try {
            // Serialized with the same shared mapper that loadConfigurationMcr uses to parse, so
            // the JSON read back matches the written form.
            String jsonString = mapper.writeValueAsString(config);
            LOG.info("Saving new configuration: {}", jsonString);

            byte[] data = jsonString.getBytes(CommonsAccessor.get().getDefaultEncoding());

            ManagementClientRecordService service = new ManagementClientRecordService(device);
            writeMcrData(service, data);

        } catch (Exception e) {
            LOG.error("Error saving configuration to mcr", e);
            throw new IllegalStateException("Error saving configuration to mcr", e);
        }
    }

    private byte[] readMcrData(ManagementClientRecordService mcrService) {

        byte[] data;
        try {
            data = mcrService.readRecord(GROUP_ID, AUDIT_LOG_KEY);
            // An empty record is only logged here and still returned; the caller's parse step
            // turns it into a null config.
            if (data.length == 0) {
                LOG.error("Error loading audit log configuration from mcr, zero bytes returned");
            }
        }
        catch (Exception e) {
            LOG.warn("Error loading audit log configuration from mcr", e);
            // Read errors are turned into an empty array, so callers see the same result as an
            // empty record.
            data = new byte[0];
        }
        return data;
    }

    private void writeMcrData(ManagementClientRecordService mcrService, byte[] data) {

        try {
            mcrService.writeRecord(GROUP_ID, AUDIT_LOG_KEY, data);

            // The write is checked by reading the record back and comparing lengths only; a
            // mismatch is logged but does not throw.
            byte[] mcrData = mcrService.readRecord(GROUP_ID, AUDIT_LOG_KEY);
            if (mcrData.length != data.length) {
                LOG.error("Audit log configuration failed to save to the mcr");
            }
        }
        catch (Exception e) {
            LOG.warn("Error writing audit log configuration to mcr", e);
            // Rethrown unchecked so writeConfigurationMcr's catch wraps it again and
            // saveConfiguration stops before writing the cache or file.
            throw new IllegalStateException("Error writing audit log configuration to mcr", e);
        }
    }
}
