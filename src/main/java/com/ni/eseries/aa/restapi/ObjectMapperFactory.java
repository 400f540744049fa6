/*
 * Holds one shared JSON mapper and makes new JSON or Smile mappers, all passed through the same
 * configure step so every mapper reads and writes the same way.
 */
package com.ni.eseries.aa.restapi;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

/**
 * Builds the Jackson mappers the REST layer shares: JSON for the resources and the JSON files kept
 * under the data directory, Smile for binary records. Jackson annotations come first and JAXB
 * annotations fill in, as with the JAX-RS JSON provider.
 */
public final class ObjectMapperFactory {
    /**
     * Created when the class is first loaded, so the shared mapper below is built once, without
     * locking.
     */
    private static final ObjectMapperFactory INSTANCE = new ObjectMapperFactory();

    private final ObjectMapper objectMapper = makeObjectMapper();

    private ObjectMapperFactory() {
    }

    public static ObjectMapperFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The shared JSON mapper. It is thread-safe once configured, so callers must not reconfigure it.
     */
    public static ObjectMapper getObjectMapper() {
        return INSTANCE.objectMapper;
    }

    /**
     * A new JSON mapper with the shared configuration, for callers that hand it to a provider.
     */
    public static ObjectMapper makeObjectMapper() {
        return configure(new ObjectMapper());
    }

    /**
     * A new Smile (binary JSON) mapper with the shared configuration.
     */
    public static ObjectMapper makeSmileMapper() {
        return configure(new ObjectMapper(new SmileFactory()));
    }

    private static ObjectMapper configure(ObjectMapper mapper) {
        // The JAXB introspector is built from this mapper's own type factory, so every call builds
        // a fresh pair tied to the mapper it configures.
        AnnotationIntrospector introspector = AnnotationIntrospector.pair(
                new JacksonAnnotationIntrospector(),
                new JaxbAnnotationIntrospector(mapper.getTypeFactory()));
        mapper.setAnnotationIntrospector(introspector);
        // Adds the java.time types, such as Instant and LocalDate, which a plain mapper cannot
        // handle.
        mapper.registerModule(new JavaTimeModule());
        // A bean with no readable properties is written as an empty object instead of throwing.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // JSON properties with no matching field are skipped, so files or requests carrying extra
        // fields still read.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper;
    }
}
