/*
 * Stores one configuration object as JSON in a file named at construction, reading and writing it
 * through the shared mapper.
 */
package com.ni.eseries.aa.devicemgt.configproviders;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConfigProvider extends BaseConfigProvider {
    private static final Logger LOG = LoggerFactory.getLogger(FileConfigProvider.class);
    private String filename;
    
    public FileConfigProvider(String filename) {
        this.filename = filename;
    }
    
    @Override
    public <T> Optional<T> loadConfiguration(Class<T> cls) {
        LOG.debug("Loading config from file: {}, class: {}", filename, cls.getName());
        T cfg = null;
        // A missing file yields an empty Optional silently; any other failure, such as unreadable
        // or malformed JSON, is logged and also yields empty, so callers cannot tell the two
        // apart.
        try(FileInputStream jsonFileIn = new FileInputStream(getFile());) {
            cfg = mapper.readValue(jsonFileIn, cls);
        } catch (FileNotFoundException e) {
            // No file means no stored configuration
        } catch (Exception e) {
            LOG.warn("Failed to load file configuration, type: {}", cls.getName(), e);
        }
        return Optional.ofNullable(cfg);
    }

    @Override
    public <T> void saveConfiguration(T config) throws Exception {
        LOG.debug("Saving config to file: {}", filename);
        // FileOutputStream truncates an existing file first, so a write that fails partway can
        // leave a partial file; exceptions reach the caller.
        try(FileOutputStream jsonFileOut = new FileOutputStream(getFile())){
            mapper.writeValue(jsonFileOut, config);
        }
    }

    @VisibleForTesting
    File getFile() {
        return new File(filename);
    }
}
