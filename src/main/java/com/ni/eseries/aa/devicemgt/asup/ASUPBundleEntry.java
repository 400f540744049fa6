/*
 * Pairs a collector with the manifest details for one item, built from either an artifact or a
 * client entry. collect runs the collector and records timing, status and error. getManifestInfo
 * later turns those, plus the file's size, into a manifest row.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.devicemgt.asup.ManifestXMLGenerator.CollectionStatus;
import com.ni.eseries.aa.devicemgt.asup.collection.Collector;
import com.ni.eseries.aa.devicemgt.asup.collection.FileCollectionFailure;
import com.ni.eseries.aa.devicemgt.asup.collection.FileCollector;
import com.ni.eseries.aa.restapi.beans.AsupEntry;

import java.io.File;
import java.io.FileNotFoundException;

import javax.annotation.Nullable;

/**
 * One item of a bundle: the collector that produces its file plus the manifest details, either
 * from a built-in artifact or from a client's registered entry.
 */
class ASUPBundleEntry {
    private final Collector collector;
    private final int priority;
    private final String description;
    private final String contentType;
    @Nullable
    private final ASUPDispatchType dispatchType;

    /**
     * Both times stay 0 until collect runs.
     */
    private long collectionStartTime;
    private long collectionEndTime;
    private String error = "";
    /**
     * An entry never collected reports cancelled in the manifest.
     */
    private CollectionStatus status = CollectionStatus.cancelled;

    ASUPBundleEntry(AsupArtifact artifact, Collector collector) {
        this.collector = collector;
        Priority artifactPriority = artifact.getPriority();
        // An artifact without a priority is ranked as Priority.lowest.
        this.priority = (artifactPriority != null ? artifactPriority : Priority.lowest).getNumericalPriority();
        this.description = artifact.getDescription();
        // String.valueOf turns a null content type into the text "null".
        this.contentType = String.valueOf(artifact.getContentType());
        this.dispatchType = artifact.getDispatchType();
    }

    ASUPBundleEntry(AsupEntry entry, Collector collector) {
        this.collector = collector;
        this.priority = entry.getPriority();
        this.description = entry.getDescription();
        this.contentType = entry.getContentType();
        this.dispatchType = null;
    }

    /**
     * Runs the collector and records the outcome for the manifest. Failures are rethrown.
     */
    void collect() throws FileNotFoundException, FileCollectionFailure {
        // Taken before the collector runs, so the recorded duration includes a failed attempt.
        collectionStartTime = System.currentTimeMillis();
        try {
            collector.collect();
            status = CollectionStatus.complete;
            error = "";
        } catch (FileNotFoundException | RuntimeException e) {
            status = CollectionStatus.failed;
            // A null exception message is stored as "null", never as null.
            error = String.valueOf(e.getMessage());
            throw e;
        } finally {
            // In finally so the end time is set on success and on every failure.
            collectionEndTime = System.currentTimeMillis();
        }
    }

    /**
     * @return the collected file, or null while it does not exist
     */
    @Nullable
    File getFile() {
        File file = collector.getTarget().toFile();
        return file.exists() ? file : null;
    }

    String getEntryName() {
        return collector.getTarget().getFileName().toString();
    }

    /**
     * Only copies are deleted after bundling, never a file that is its own source.
     */
    boolean isDeleteOnExitEnabled() {
        if (collector instanceof FileCollector) {
            FileCollector fileCollector = (FileCollector) collector;
            // Absolute paths make relative and absolute forms of the same file compare equal.
            // Equal paths mean the collector collected in place, so the file is kept.
            return !fileCollector.getSource().toAbsolutePath().equals(fileCollector.getTarget().toAbsolutePath());
        }
        // Collectors other than FileCollector always produce a separate file that may be deleted.
        return true;
    }

    /**
     * @return how often the item is collected; null for client entries, which carry their own
     * schedule
     */
    @Nullable
    ASUPDispatchType getDispatchType() {
        return dispatchType;
    }

    ManifestItemInfo getManifestInfo() {
        File file = getFile();
        // A file that does not exist reports size 0.
        return new ManifestItemInfo(priority, getEntryName(), description, contentType, collectionStartTime,
                collectionEndTime, file != null ? file.length() : 0L, error, status);
    }
}
