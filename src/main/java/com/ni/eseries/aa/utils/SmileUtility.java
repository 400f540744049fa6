/*
 * Shares one Smile-backed Jackson ObjectMapper across the program and wraps it in static helpers
 * that turn objects into binary Smile bytes or streams and back. The mapper is built once by
 * getSmileMapper during class initialisation and kept in a static field that every helper reads
 * directly. Each helper logs a warning naming the entity or target class and then rethrows the
 * original exception, so callers still see the Jackson failure.
 */
package com.ni.eseries.aa.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ni.eseries.aa.devicemgt.distlogger.LevelMixin;
import com.ni.eseries.aa.devicemgt.distlogger.NetLoggerMessageMixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmileUtility {
    private static final Logger LOG = LoggerFactory.getLogger(SmileUtility.class);

    /**
     * Static initialisation calls getSmileMapper while this field is still null, so the mapper is
     * built and assigned inside that method, then the same instance is assigned again here; the
     * helpers below read this field and never call getSmileMapper.
     */
    private static ObjectMapper smileMapper = getSmileMapper();

    private SmileUtility() {
        //Private ctor
    }

    /**
     * Synchronized so that concurrent first callers cannot build two mappers; after class
     * initialisation the null check always fails and the cached instance is returned.
     */
    public static synchronized ObjectMapper getSmileMapper() {
        if (smileMapper == null) {
            smileMapper = new ObjectMapper(new SmileFactory());
            smileMapper.registerModule(new JavaTimeModule());
            // Mixins let the annotations declared on LevelMixin and NetLoggerMessageMixin apply to
            // the JDK logging Level and LogRecord classes when they are written or read.
            smileMapper.addMixIn(Level.class, LevelMixin.class).addMixIn(LogRecord.class, NetLoggerMessageMixin.class);
            // Beans with no properties are written instead of failing, unknown input properties
            // are ignored, and fields of any visibility are used without getters. Default typing
            // embeds a type id for non-concrete declared types and arrays. On reading it accepts
            // only subtypes whose class names start with the listed prefixes, or arrays, and
            // rejects any other type id.
            smileMapper
                    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
                            .allowIfSubType("com.ni.eseries.")
                            .allowIfSubType("devmgr.api.")
                            .allowIfSubType("java.util.")
                            .allowIfSubType("java.time.")
                            .allowIfSubType("java.lang.")
                            .allowIfSubTypeIsArray()
                            .build(), ObjectMapper.DefaultTyping.NON_CONCRETE_AND_ARRAYS);
        }

        return smileMapper;
    }

    public static void serializeObjectToStream(OutputStream stream, Object entity) throws IOException {
        try {
            smileMapper.writeValue(stream, entity);
        } catch (IOException e) {
            LOG.warn("Unable to serialize entity {}", entity);
            throw e;
        }
    }

    public static byte[] serializeObject(Object entity) throws JsonProcessingException {
        byte[] deserializedPojoBytes;
        try {
            deserializedPojoBytes = smileMapper.writeValueAsBytes(entity);
        } catch (JsonProcessingException e) {
            LOG.warn("Unable to serialize entity {}", entity);
            throw e;
        }
        return deserializedPojoBytes;
    }

    public static <T> T deserializeStream(InputStream stream, Class<T> outputClass) throws IOException {
        T deserializedPojo = null;

        try {
            deserializedPojo = smileMapper.reader().forType(outputClass).readValue(stream);
        } catch (IOException e) {
            LOG.warn("Unable to deserialize entity to class={}", outputClass);
            throw e;
        }

        return deserializedPojo;
    }

    public static <T> T deserializeByte(byte[] bytes, Class<T> outputClass) throws IOException {
        T deserializedPojo;

        try {
            deserializedPojo = smileMapper.reader().forType(outputClass).readValue(bytes);
        } catch (IOException e) {
            LOG.warn("Unable to deserialize entity to class={}", outputClass);
            throw e;
        }

        return deserializedPojo;
    }

    public static <T> T deserializeObject(Serializable serializableObject, Class<T> outputClass) throws IOException {
        T deserializedPojo;

        try {
            // The cast requires the Serializable to be a byte array holding Smile data; any other
            // type throws ClassCastException, which this catch does not log.
            deserializedPojo = smileMapper.reader().forType(outputClass).readValue((byte[])serializableObject);
        } catch (IOException e) {
            LOG.warn("Unable to deserialize entity to class={}", outputClass);
            throw e;
        }

        return deserializedPojo;
    }
}
