/*
 * An unchecked exception with a fixed message that wraps the cause of a failed serialization or
 * deserialization of stored data.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntitySerializationException extends RuntimeException {
    public static final Logger LOG = LoggerFactory.getLogger(EntitySerializationException.class);

    public EntitySerializationException(Throwable cause) {
        super("We were unable to serialize/deserialize the requested data.", cause);
    }
}
