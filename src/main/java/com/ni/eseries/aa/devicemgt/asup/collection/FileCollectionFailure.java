/*
 * Unchecked exception that collectors throw when they cannot produce their target file, optionally
 * carrying the underlying cause.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

public class FileCollectionFailure extends RuntimeException {
    public FileCollectionFailure(String message) {
        super(message);
    }

    public FileCollectionFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
