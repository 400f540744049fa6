/*
 * Defines the audit log configuration service contract and supplies shared helpers for its
 * implementations. The helpers persist the configuration as JSON in a file under the servlet
 * working directory and cache configurations per device ID in memory. File and cache helpers log
 * failures instead of throwing, so callers must treat a null or empty result as not available. The
 * cache map is an interface constant, so every implementation shares the same entries.
 */
package com.ni.eseries.aa.devicemgt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ListenableFuture;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.InitServlet;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.beans.AuditLogConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for managing the audit log configuration
 *
 */
public interface AuditLogConfigService {

    // Loads the audit log configuration
    ListenableFuture<AuditLogConfiguration> loadConfiguration();

    // Performs the save operation via either EmbeddedAuditLogConfigService or ProxyAuditLogConfigService
    void saveConfiguration(AuditLogConfiguration cfg) throws Exception;

    // Get the device ID for this device
    String getDeviceId();

    /**
     * Built once, when the interface is initialised, so a later change to the working directory
     * does not move the file.
     */
    String AUDIT_LOG_FILE_NAME = InitServlet.getWorkingDirectory() + "/auditLog.json";
    ConcurrentMap<String, AuditLogConfiguration> cachedConfigs = new ConcurrentHashMap<>();

    @Nullable
    default AuditLogConfiguration loadConfigurationFile() {
        final Logger LOG = LoggerFactory.getLogger(AuditLogConfigService.class);
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        AuditLogConfiguration cfg = null;

        LOG.debug("Loading audit log configuration from file: {}", AUDIT_LOG_FILE_NAME);
        try {
            // Returns null, not a default, when the file is missing or cannot be parsed; callers
            // can fall back to getDefaultConfiguration.
            cfg = mapper.readValue(new FileInputStream(getJsonFile()), AuditLogConfiguration.class);
        } catch (FileNotFoundException e) {
            LOG.debug("Audit log configuration file not found");
        } catch (Exception e) {
            LOG.warn("Error loading audit log configuration file", e);
        }
        return cfg;
    }

    @VisibleForTesting
    default void writeConfigurationFile(AuditLogConfiguration config) {
        final Logger LOG = LoggerFactory.getLogger(AuditLogConfigService.class);
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        LOG.debug("Writing audit log configuration to file: {}", AUDIT_LOG_FILE_NAME);
        // The file is overwritten on open and closed by try-with-resources; an IO error is only
        // logged, so the caller cannot tell that the write failed.
        try (FileOutputStream jsonFileOut = new FileOutputStream(getJsonFile())) {
            mapper.writeValue(jsonFileOut, config);
        } catch (IOException e) {
            LOG.warn("Error saving configuration to file", e);
        }
    }

    @Nullable
    @VisibleForTesting
    default AuditLogConfiguration loadConfigurationCache(String deviceId) {
        final Logger LOG = LoggerFactory.getLogger(AuditLogConfigService.class);
        AuditLogConfiguration cfg = null;

        // ConcurrentHashMap rejects a null key with a NullPointerException, which is caught here,
        // so a null device ID yields null rather than an error.
        try {
            cfg = cachedConfigs.get(deviceId);
        } catch (Exception e) {
            LOG.warn("Error loading configuration from cache", e);
        }

        return cfg;
    }

    @VisibleForTesting
    default void writeConfigurationCache(String deviceId, AuditLogConfiguration cfg) {
        final Logger LOG = LoggerFactory.getLogger(AuditLogConfigService.class);
        // A null device ID or configuration also throws inside put and is only logged, leaving the
        // cache unchanged.
        try {
            cachedConfigs.put(deviceId, cfg);
        } catch (Exception e) {
            LOG.warn("Error saving configuration to cache", e);
        }
    }

    default File getJsonFile() {
        return new File(AUDIT_LOG_FILE_NAME);
    }

    default String jsonifyConfig(AuditLogConfiguration cfg) {
        final Logger LOG = LoggerFactory.getLogger(AuditLogConfigService.class);
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // Stays empty when serialisation fails, so callers get an empty string rather than an
        // exception.
        String jsonString = "";
        try {
            jsonString = mapper.writeValueAsString(cfg);
        } catch (Exception e) {
            LOG.warn("Failed to convert configuration to json");
        }
        return jsonString;
    }

    default AuditLogConfiguration getDefaultConfiguration() {
        // A new object on each call, so a caller may change it without affecting other callers.
        AuditLogConfiguration configuration = new AuditLogConfiguration();
        configuration.setDefaults();
        return configuration;
    }

    // Compares the local audit log configuration file with the cache and syncs them.
    void compareAndSyncRecords() throws SanModelException;
}
