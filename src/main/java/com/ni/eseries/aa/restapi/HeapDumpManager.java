package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.ExecutorServices;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.VMOption;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages the out-of-memory heap dump files. It performs the following functions:
 *  - Delete old heap dump files
 *  - Disable out-of-memory heap dump if the newest heap dump file is within a threshold
 *  - Re-enable out-of-memory heap dump after the threshold has passed
 *
 * This class gets its configuration from these sources:
 *   1. Settings from wsconfig
 *   2. JVM options
 *   3. Heap dump file last-modified attributes
 */
class HeapDumpManager {

    private static final Logger LOG = LoggerFactory.getLogger(HeapDumpManager.class);

    private static final String HEAP_DUMP_FILES_ENV_KEY = "heap.dump.files";
    private static final String HEAP_DUMP_THRESHOLD_ENV_KEY = "heap.dump.threshold";

    private static final String HEAP_DUMP_ENABLE_VM_OPTION = "HeapDumpOnOutOfMemoryError";
    private static final String HEAP_DUMP_PATH_VM_OPTION = "HeapDumpPath";
    private static final String HEAP_DUMP_FILE_SUFFIX = ".hprof";

    private static final int HEAP_DUMP_FILE_DEFAULT_COUNT = 3;
    /**
     * Compared against epoch seconds in configure.
     */
    private static final long HEAP_DUMP_DEFAULT_THRESHOLD = 24 * 60 * 60; // One day in seconds

    private String heapDumpPath;
    private HotSpotDiagnosticMXBean mxBean;
    private int retainCount = HEAP_DUMP_FILE_DEFAULT_COUNT;
    private long threshold = HEAP_DUMP_DEFAULT_THRESHOLD;

    /**
     * Read configuration and perform initial heap dump configuration.
     *
     * @param properties The wsconfig file properties.
     */
    static void initialize(Properties properties) {
        // Catches Throwable so no failure here, including a missing diagnostic bean, reaches the
        // caller.
        try {
            HeapDumpManager mgr = new HeapDumpManager();
            mgr.readConfiguration(properties);
            mgr.configure();
        } catch (Throwable t) {
            LOG.warn("Error initializing heap dump manager", t);
        }
    }

    /**
     * Reads configuration from the wsconfig file entries for heap dump file count and threshold.
     *
     * @param properties The wsconfig file properties.
     */
    private void readConfiguration(Properties properties) {
        // Null properties keep the defaults: 3 files and one day.
        if (properties == null) {
            return;
        }
        String retainStr = properties.getProperty(HEAP_DUMP_FILES_ENV_KEY);
        if (retainStr != null) {
            try {
                int retain = Integer.parseInt(retainStr);
                // Negatives take the same path as unparseable text and keep the default. Zero is
                // accepted: for the count it means keep all files, for the threshold it means
                // never disable.
                if (retain < 0) {
                    throw new NumberFormatException();
                }
                this.retainCount = retain;
            } catch (NumberFormatException ex) {
                LOG.warn("Invalid " + HEAP_DUMP_FILES_ENV_KEY + " value in wsconfig: " + retainStr);
            }
        }

        String thresholdStr = properties.getProperty(HEAP_DUMP_THRESHOLD_ENV_KEY);
        if (thresholdStr != null) {
            try {
                long threshold = Long.parseLong(thresholdStr);
                if (threshold < 0) {
                    throw new NumberFormatException();
                }
                this.threshold = threshold;
            } catch (NumberFormatException ex) {
                LOG.warn("Invalid " + HEAP_DUMP_THRESHOLD_ENV_KEY + " value in wsconfig: " + thresholdStr);
            }
        }
    }

    /**
     * Performs initial heap dump configuration.
     */
    private void configure() {
        // Must be set before getVMOption, which uses it.
        this.mxBean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);

        // Verify that out-of-memory heap dump is enabled
        String enableVmOption = getVMOption(HEAP_DUMP_ENABLE_VM_OPTION);
        boolean outOfMemoryHeapDumpEnabled = Boolean.parseBoolean(enableVmOption);
        // Nothing is managed unless dump-on-out-of-memory was already on.
        if (!outOfMemoryHeapDumpEnabled) {
            return;
        }

        this.heapDumpPath = getVMOption(HEAP_DUMP_PATH_VM_OPTION);
        if (this.heapDumpPath == null || this.heapDumpPath.isEmpty()) {
            return;
        }

        LOG.info("Out-of-memory heap dump configuration, filesRetained: {}, threshold: {} seconds", this.retainCount, this.threshold);

        // Null when the path is not a directory, empty when it holds no .hprof files.
        List<HeapDumpFile> heapDumpFiles = getHeapDumpFiles();
        if (heapDumpFiles == null || heapDumpFiles.isEmpty()) {
            LOG.info("No heap dump files found");
            return;
        }
        logHeapDumpFiles(heapDumpFiles);

        // Delete old heap dump files
        cleanHeapDumpFiles(heapDumpFiles);

        if (this.threshold == 0) {
            LOG.info("Out-of-memory heap dump threshold disabled");
            return;
        }

        // Wait threshold amount before enabling out-of-memory dump, starting from the last modified
        long lastModifiedSec = heapDumpFiles.get(heapDumpFiles.size() - 1).lastModified / 1000;
        long nowSec = System.currentTimeMillis() / 1000;

        // Example: threshold 86400 and newest dump 3600 s old. The check fails, dumping is
        // disabled, and it is re-enabled after 82800 s. At exactly the threshold the dump is
        // disabled with a delay of 0.
        if (lastModifiedSec + this.threshold < nowSec) {
            LOG.info("Newest heap dump file is older than threshold, leaving out-of-memory heap dump enabled");
            return;
        }

        // Disable out-of-memory heap dump
        this.mxBean.setVMOption(HEAP_DUMP_ENABLE_VM_OPTION, Boolean.FALSE.toString());
        LOG.info("Out-of-memory heap dump disabled due to recent heap dump file");

        // Schedule re-enable
        long enableDelay = this.threshold - (nowSec - lastModifiedSec);
        ScheduledExecutorService executor = ExecutorServices.getNonBlockingPool();

        EnableHeapDump enableHeapDump = new EnableHeapDump();
        // Scheduled once, and not repeated.
        executor.schedule(enableHeapDump, enableDelay, TimeUnit.SECONDS);
    }

    /**
     * Gets the value of a hotspot VM option
     */
    private String getVMOption(String optionName) {
        String optionValue = null;
        try {
            // The bean throws IllegalArgumentException for an unknown option name.
            VMOption option = this.mxBean.getVMOption(optionName);
            optionValue = option.getValue();
        } catch (IllegalArgumentException ex) {
            // Unknown option, leave the value null
        }
        return optionValue;
    }

    /**
     * Returns an ascending-date sorted list of heap dump files
     *
     * @return List of heap dump files, null if the heap dump path is not an existing directory
     */
    private List<HeapDumpFile> getHeapDumpFiles() {
        Path path = Paths.get(this.heapDumpPath);
        if (!Files.exists(path) || !Files.isDirectory(path)) {
            return null;
        }

        List<HeapDumpFile> heapDumpFiles = new ArrayList<>();
        try (Stream<Path> stream = Files.list(path)) {
            stream.forEach((file) -> {
                // Case-sensitive suffix match on the full path string.
                if (file.toString().endsWith(HEAP_DUMP_FILE_SUFFIX)) {
                    // Ignore file if it doesn't exist (or some other issue occurs retrieving last modified)
                    long lastMod = getLastModified(file);
                    // Zero means skip, so a file whose time is exactly the epoch is also skipped.
                    if (lastMod != 0) {
                        HeapDumpFile heapDumpFile = new HeapDumpFile(file, lastMod);
                        heapDumpFiles.add(heapDumpFile);
                    }
                }
            });
        } catch (IOException ex) {
            // On a listing error, the files collected so far are still sorted and returned.
            LOG.warn("Error getting heap dump file list, exception: {}", ex.getMessage());
        }
        heapDumpFiles.sort(Comparator.comparingLong(x -> x.lastModified));
        return heapDumpFiles;
    }

    /**
     * Logs a list of heap dump files.
     */
    private void logHeapDumpFiles(List<HeapDumpFile> files) {
        for (HeapDumpFile file : files) {
            LOG.warn("Heap dump file: {}, modified: {}", file.path, new Date(file.lastModified).toString());
        }
    }

    /**
     * Deletes the oldest heap dump files, leaving this.retainCount newest files.
     *
     * @param sortedList List of files sorted from oldest to newest.
     */
    private void cleanHeapDumpFiles(List<HeapDumpFile> sortedList) {
        // Example: 5 files with retain 3 deletes the 2 oldest, at indexes 0 and 1.
        if (this.retainCount == 0 || sortedList.size() <= this.retainCount) {
            return;
        }
        int deleteCount = sortedList.size() - this.retainCount;
        LOG.info("Deleting {} heap dump files", deleteCount);
        for (int i = 0; i < deleteCount; i++) {
            HeapDumpFile file = sortedList.get(i);
            forceDelete(file);
        }
    }

    /**
     * Returns a file's last-modified time. Returns 0 if the file doesn't exist.
     */
    private long getLastModified(Path file) {
        // The file may vanish between listing and this check.
        if (!Files.exists(file)) {
            return 0;
        }

        long lastModified = 0;
        try {
            FileTime filetime = Files.getLastModifiedTime(file);
            lastModified = filetime.toMillis();
        } catch (IOException ex){
            LOG.warn("Error getting file last modified, file: {}, exception: {}", file, ex.getMessage());
        }
        return lastModified;
    }

    /**
     * Deletes a heap dump file if it exists, logging any failure.
     */
    private void forceDelete(HeapDumpFile file) {
        try {
            // A file already gone is not an error.
            Files.deleteIfExists(file.path);
        } catch (IOException ex) {
            LOG.warn("Error deleting heap dump, file: {}, exception: {}", file.path, ex.getMessage());
        }
    }

    private static class HeapDumpFile {
        private Path path;
        private long lastModified;

        HeapDumpFile(Path path, long lastModified) {
            this.path = path;
            this.lastModified = lastModified;
        }
    }

    /**
     * Static, so it fetches the bean itself rather than using the manager's.
     */
    private static class EnableHeapDump implements Runnable {
        @Override
        public void run() {
            LOG.info("Enable out-of-memory heap dump");
            HotSpotDiagnosticMXBean mxBean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
            mxBean.setVMOption(HEAP_DUMP_ENABLE_VM_OPTION, Boolean.TRUE.toString());
        }
    }
}
