/*
 * Merges recent log files from a source directory into one text target file. collect resolves the
 * directory through findSource and lists only its top level. It keeps files modified within
 * daysOfLogs days that the optional name filter accepts; for 2 days, that means newer than now
 * minus 172,800,000 ms. Every plain file is kept, but zip archives are kept newest first only
 * while their combined size fits the 1 MB budget. All lines are then written oldest file first,
 * and zip archives are opened as file systems so every regular file inside is copied line by line.
 * Read failures on individual files are logged and skipped, so the output can be partial.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.ni.eseries.aa.restapi.beans.SizeUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogbackLogCollector implements FileCollector {

    private static final Logger LOG = LoggerFactory.getLogger(LogbackLogCollector.class);

    private final Path sourceDirectory;
    private final Path targetFile;
    @Nullable
    private final Predicate<String> filenameFilter;
    /**
     * Budget for the combined size of selected zip archives; plain log files do not count against
     * it.
     */
    private final long maxCompressedSize = SizeUnit.mb.toBytes(1);
    private final int daysOfLogs;

    private long collectionTime;

    public LogbackLogCollector(Path sourceDirectory, Path targetFile, int daysOfLogs, @Nullable Predicate<String> filenameFilter) {
        this.sourceDirectory = Preconditions.checkNotNull(sourceDirectory);
        this.targetFile = Preconditions.checkNotNull(targetFile);
        this.filenameFilter = filenameFilter;
        this.daysOfLogs = daysOfLogs;
        // Checked after assignment, so a zero or negative count makes the constructor throw
        // IllegalArgumentException.
        Preconditions.checkArgument(daysOfLogs > 0, "One or more days of logs must be specified!");
        LOG.debug("Instantiated a {} with source={}, target={}, retrieving {} days of logs.",
            this.getClass().getSimpleName(), this.sourceDirectory, this.targetFile, this.daysOfLogs);
    }

    @Override
    public Path getTarget() {
        return targetFile;
    }

    @Override
    public Path getSource() {
        return sourceDirectory;
    }

    @Override
    public void collect() throws FileNotFoundException, FileCollectionFailure {
        LOG.trace("Entering {}.collect()", this.getClass().getSimpleName());
        long startTime = System.currentTimeMillis();
        Optional<Path> optionalPath = findSource();
        // A missing directory surfaces as FileNotFoundException naming the configured path, not
        // the candidates that were searched.
        Path source = optionalPath.orElseThrow(() -> new FileNotFoundException(sourceDirectory.toString()));

        // A null filter means every file name is accepted.
        Predicate<String> filePredicate;
        if (filenameFilter == null) {
            LOG.debug("Using the default filenameFilter, as one was not provided.");
            filePredicate = (filename) -> true;
        } else {
            filePredicate = filenameFilter;
        }

        // get a list of files by reviewing the directory and applying our date and filename filters.
        List<File> allLogFiles = FileUtils.listFiles(source.toFile(), TrueFileFilter.INSTANCE, null).stream()
            .filter(f -> FileUtils.isFileNewer(f, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOfLogs)))
            .filter(f -> filePredicate.test(f.getName()))
            .sorted(Comparator.comparingLong(File::lastModified).reversed())
            .peek(f -> LOG.debug("Selected logFile={}", f))
            .collect(Collectors.toList());

        // all plain log files are kept; zip files, newest first, only while their total size stays under 1mb
        long compressedSize = 0;
        // Walks the newest-first list: with zips of 600,000, 300,000 and 200,000 bytes, the first
        // two total 900,000 and are kept, and the third is dropped because the total would reach
        // 1,100,000. Each zip is checked on its own, so a smaller older zip can still be added
        // after a larger one is skipped.
        List<File> files = new ArrayList<>();
        for (File logFile : allLogFiles) {
            if (!logFile.getName().endsWith(".zip")) {
                files.add(logFile);
            } else {
                long fileSize = FileUtils.sizeOf(logFile);
                // The comparison is strict, so a total exactly equal to the budget is rejected.
                if (compressedSize + fileSize < maxCompressedSize) {
                    compressedSize += fileSize;
                    files.add(logFile);
                }
            }
        }

        // Re-sorted oldest first so the merged output follows file modification order.
        files.sort(Comparator.comparingLong(File::lastModified));

        // PrintWriter(File) creates or truncates the target and throws FileNotFoundException if it
        // cannot be opened, which propagates out of collect.
        try (PrintWriter writer = new PrintWriter(targetFile.toFile())) {
            for (File f : files) {
                if (f.getName().endsWith(".zip")) {
                    // process as zip file
                    try (FileSystem zipFs = FileSystems.newFileSystem(f.toPath(), this.getClass().getClassLoader())) {
                        zipFs.getRootDirectories().forEach(root -> {
                            try {
                                Files.walk(root)
                                    .filter(Files::isRegularFile)
                                    .forEach(file -> {
                                        try {
                                            // Entries are appended in walk order using UTF-8
                                            // decoding; a read failure is logged without its stack
                                            // trace, and the walk moves on to the next entry.
                                            Files.lines(file).forEach(writer::println);
                                        } catch (IOException e) {
                                            LOG.warn("Failed to read from log file [{}].", file);
                                        }
                                    });
                            } catch (IOException e) {
                                LOG.warn("Failed to process [{}:/{}", f, root, e);
                            }
                        });
                    } catch (ProviderNotFoundException pnfe) {
                        LOG.warn("The file [{}] doesn't appear to be a valid zip file.", f);
                    } catch (IOException ioe) {
                        LOG.warn("Failed to process zip file [{}].", f, ioe);
                    }
                } else {
                    // process as text file
                    Path path = f.toPath();
                    try {
                        // The line stream is closed after each file, so handles do not accumulate
                        // across many logs.
                        try (Stream<String> lines = Files.lines(path, Charsets.UTF_8)) {
                            lines.forEach(writer::println);
                        }
                    } catch (IOException e) {
                        LOG.warn("Failed to read from log file [{}].", path);
                    }
                }
            }
        }

        // Not reached if opening the target throws, so the previous time is kept in that case.
        collectionTime = System.currentTimeMillis() - startTime;
        LOG.trace("Exiting {}.collect()", this.getClass().getSimpleName());
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }

}
