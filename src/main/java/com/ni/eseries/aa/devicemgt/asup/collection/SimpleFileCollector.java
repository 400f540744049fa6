/*
 * Copies one source file, located through findSource, to the target path, and optionally lets a
 * consumer rewrite the copy in place. A missing source throws OptionalFileCollectionFailure when
 * the collector is optional and FileNotFoundException otherwise, while a failed copy throws
 * FileCollectionFailure. The shorter constructors default to no modifier and a required source.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import com.google.common.io.Files;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFileCollector implements FileCollector {
    public static final Logger LOG = LoggerFactory.getLogger(SimpleFileCollector.class);

    private final Path sourceFile;
    private final Path targetFile;
    @Nullable
    private final Consumer<Path> fileModifier;
    private final boolean optional;

    private long collectionTime;

    public SimpleFileCollector(Path sourceFile, Path targetFile, @Nullable Consumer<Path> fileModifier, boolean optional) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.fileModifier = fileModifier;
        this.optional = optional;
    }

    public SimpleFileCollector(Path sourceFile, Path targetFile, @Nullable Consumer<Path> fileModifier) {
        this(sourceFile, targetFile, fileModifier, false);
    }

    public SimpleFileCollector(Path sourceFile, Path targetFile) {
        this(sourceFile, targetFile, null, false);
    }

    public SimpleFileCollector(Path sourceFile, Path targetFile, boolean optional) {
        this(sourceFile, targetFile, null, optional);
    }

    @Override
    public Path getTarget() {
        return targetFile;
    }

    @Override
    public Path getSource() {
        return sourceFile;
    }

    @Override
    public void collect() throws FileNotFoundException, FileCollectionFailure {
        long startTime = System.currentTimeMillis();
        Optional<Path> optionalPath = findSource();
        // Throwing directly inside the supplier works because OptionalFileCollectionFailure is
        // unchecked; the checked FileNotFoundException is returned instead, so that orElseThrow
        // throws it.
        Path source = optionalPath.orElseThrow(()-> {
            if (optional) {
                throw new OptionalFileCollectionFailure(sourceFile.toString() + " could not be found.");
            }
            return new FileNotFoundException(sourceFile.toString());
        });

        try {
            // Guava's copy writes the source's bytes over any existing target file.
            Files.copy(source.toFile(), targetFile.toFile());
        } catch (IOException e) {
            throw new FileCollectionFailure(String.format("Failed to copy %s to %s.", sourceFile, targetFile), e);
        }

        if (fileModifier != null) {
            // Runs only after a successful copy and receives the target path, so its edits apply
            // to the copy.
            fileModifier.accept(targetFile);
        }

        // Set only when every step succeeds; failures leave the previous value.
        collectionTime = System.currentTimeMillis() - startTime;
    }

    @Override
    public long getCollectionTime() {
        return collectionTime;
    }
}
