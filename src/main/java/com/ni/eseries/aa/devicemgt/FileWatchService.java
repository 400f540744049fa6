package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.utils.NamedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides callback notifications when a file is created, modified, or deleted within a directory.
 */
public class FileWatchService {
    /**
     * Function to be called on a file change event.
     */
    public interface FileWatchCallback {
        /**
         * Called when a file has changed.
         *
         * @param action   The action that occurred on the file.
         * @param filename Name of the file that changed.
         */
        void fileChange(@Nonnull FileWatchChange action, @Nonnull String filename);
    }

    /**
     * The type of action that occurred on a file.
     */
    public enum FileWatchChange {
        CREATED,
        MODIFIED,
        DELETED
    }

    private static final Logger LOG = LoggerFactory.getLogger(FileWatchService.class);
    private static final String FILE_WATCH_THREAD_NAME = "FileWatchService";

    /**
     * Created lazily and touched only inside the static synchronized getService, so the class lock
     * guards it.
     */
    private static Map<String, FileWatchService> watchServices = null;
    private static NamedThreadFactory threadFactory = new NamedThreadFactory(FILE_WATCH_THREAD_NAME);

    private String directory;
    private Map<String, FileWatchCallback> watchFiles = new HashMap<>();
    private Thread watchThread = null;


    /**
     * Gets a watch service for the specified directory.
     *
     * @param dir The directory to watch.
     * @return The watch service for the directory, or null if the directory is invalid or does not exist.
     */
    @Nullable
    synchronized public static FileWatchService getService(@Nonnull File dir) {

        // Standardize the directory because it will be used as a key in the service map.
        File stdPath;
        try {
            // Canonical form makes different spellings of one directory map to a single service
            // and thread.
            stdPath = dir.getCanonicalFile();
        } catch (IOException ex) {
            LOG.warn("File watch directory can't be converted to a canonical path: {}", dir);
            return null;
        }
        String directory = stdPath.toString();

        //TODO: What error handling do we want for invalid or non-existent directories?
        if (!stdPath.isDirectory()) {
            LOG.warn("File watch directory does not exist: {}", directory);
            return null;
        }

        // See if a watch service for this directory has already been created.
        FileWatchService newService = null;
        if (watchServices == null) {
            watchServices = new HashMap<>();
        } else {
            newService = watchServices.get(directory);
        }

        // If a watch service for the directory does not exist, create it
        if (newService == null) {
            newService = new FileWatchService(directory);
            watchServices.put(directory, newService);
        }

        return newService;

    }


    private FileWatchService(String dir) {
        directory = dir;
    }

    /**
     * Registers the specified file for a watch event.
     *
     * @param inFile The file to watch for changes in the directory.
     * @param cb     The callback function to be called when the file changes (created, modified, deleted).
     */
    synchronized public void addFile(@Nonnull String inFile, @Nonnull FileWatchCallback cb) {
        // One callback per file name; registering the same name again replaces the earlier
        // callback.
        watchFiles.put(inFile, cb);
        // At most one watch thread runs per service; watchFiles resets this to null on exit, so a
        // later addFile starts a new one.
        if (watchThread == null) {
            watchThread = threadFactory.newThread(this::watchFiles);
            // Daemon, so the blocking watch loop never keeps the JVM alive.
            watchThread.setDaemon(true);
            watchThread.start();
        }
    }

    private void watchFiles() {
        FileSystem fs = FileSystems.getDefault();
        Path root = Paths.get(directory);

        // Try-with-resources closes the watch service when the loop ends by interrupt, invalid key
        // or IOException.
        try (WatchService fsWatchService = fs.newWatchService()) {
            root.register(fsWatchService, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);
            while (true) {
                WatchKey watchKey;
                try {
                    watchKey = fsWatchService.take();
                } catch (InterruptedException ex) {
                    LOG.warn("File watcher interrupted for directory {}", directory);
                    break;
                }

                for (WatchEvent<?> watchEvent : watchKey.pollEvents()) {
                    FileWatchChange action;
                    WatchEvent.Kind<?> kind = watchEvent.kind();
                    if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
                        action = FileWatchChange.CREATED;
                    } else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
                        action = FileWatchChange.MODIFIED;
                    } else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                        action = FileWatchChange.DELETED;
                    } else {
                        // Skips any other kind, such as OVERFLOW, so events lost to overflow
                        // produce no callback.
                        continue;
                    }

                    Object objContext = watchEvent.context();
                    if (objContext instanceof Path) {
                        // The context is the entry name relative to the watched directory, so
                        // lookups match only keys given as bare file names.
                        String filename = objContext.toString();
                        FileWatchCallback fileWatch;
                        // addFile may change the map from other threads; the callback then runs
                        // outside the lock so a slow callback does not block addFile.
                        synchronized (this) {
                            fileWatch = watchFiles.get(filename);
                        }
                        if (fileWatch != null) {
                            try {
                                fileWatch.fileChange(action, filename);
                            } catch (RuntimeException ex) {
                                LOG.warn("File watch callback failed for {} in directory {}", filename, directory, ex);
                            }
                        }

                    }
                }

                // Reset the key; if it is no longer valid, the directory is inaccessible
                if (!watchKey.reset()) {
                    LOG.warn("File watcher no longer registered for directory {}", directory);
                    break;
                }
            }
        } catch (IOException ioEx) {
            LOG.warn("Error watching directory {}", directory, ioEx);
        }

        // The watch loop has ended; allow a new watch thread to be started
        synchronized (this) {
            watchThread = null;
        }
    }

}
