/*
 * Immutable value a bundle entry builds for one manifest row.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.devicemgt.asup.ManifestXMLGenerator.CollectionStatus;

/**
 * One row of the bundle manifest: what was collected, when, how big, and whether it worked.
 */
public class ManifestItemInfo {
    /**
     * Numeric priority from the artifact's Priority, or the client entry's own value.
     */
    private final int priority;
    private final String fileName;
    private final String description;
    private final String contentType;
    /**
     * Milliseconds since the epoch; 0 when the item was never collected.
     */
    private final long collectionStartTime;
    private final long collectionEndTime;
    /**
     * Size in bytes of the collected file, or 0 when no file exists.
     */
    private final long size;
    /**
     * Empty after success; otherwise the exception message, possibly the text "null".
     */
    private final String error;
    /**
     * cancelled when collection never ran, otherwise complete or failed.
     */
    private final CollectionStatus status;

    public ManifestItemInfo(int priority, String fileName, String description, String contentType,
            long collectionStartTime, long collectionEndTime, long size, String error, CollectionStatus status) {
        this.priority = priority;
        this.fileName = fileName;
        this.description = description;
        this.contentType = contentType;
        this.collectionStartTime = collectionStartTime;
        this.collectionEndTime = collectionEndTime;
        this.size = size;
        this.error = error;
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return description;
    }

    public String getContentType() {
        return contentType;
    }

    public long getCollectionStartTime() {
        return collectionStartTime;
    }

    public long getCollectionEndTime() {
        return collectionEndTime;
    }

    public long getSize() {
        return size;
    }

    public String getError() {
        return error;
    }

    public CollectionStatus getStatus() {
        return status;
    }
}
