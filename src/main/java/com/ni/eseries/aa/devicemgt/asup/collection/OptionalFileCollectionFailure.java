/*
 * FileCollectionFailure subtype thrown when a source marked optional is missing, so a catch clause
 * can tell that case apart from other collection failures.
 */
package com.ni.eseries.aa.devicemgt.asup.collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionalFileCollectionFailure extends FileCollectionFailure {

    public static final Logger LOG = LoggerFactory.getLogger(OptionalFileCollectionFailure.class);

    public OptionalFileCollectionFailure(String message) {
        super(message);
    }

    public OptionalFileCollectionFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
