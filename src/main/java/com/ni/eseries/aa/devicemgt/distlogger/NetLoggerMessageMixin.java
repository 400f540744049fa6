package com.ni.eseries.aa.devicemgt.distlogger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.logging.Level;

/**
 * Mixin for deserializing log records, which
 * lack a default constructor
 */
public abstract class NetLoggerMessageMixin {
    /**
     * This matches the JDK constructor LogRecord(Level, String), so Jackson builds records from
     * the level and message keys.
     */
    @JsonCreator
    public NetLoggerMessageMixin(@JsonProperty("level") Level level,
                                 @JsonProperty("message") String message){}

}
