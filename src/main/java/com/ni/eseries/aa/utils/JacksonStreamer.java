/*
 * Builds a JAX-RS StreamingOutput that writes a JSON array through a Jackson generator and calls
 * back into the caller's consumer for the elements.
 */
package com.ni.eseries.aa.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.ws.rs.core.StreamingOutput;

/**
 * Streams a JSON array whose elements are written one at a time, so a large result is never held
 * in memory as a whole.
 */
public final class JacksonStreamer {
    private JacksonStreamer() {
    }

    /**
     * @param mapper   the mapper the elements are written with; null for the shared mapper
     * @param elements writes the elements to the generator, between the array's brackets
     */
    public static StreamingOutput jacksonStreamingOutput(@Nullable ObjectMapper mapper, Consumer<JsonGenerator> elements) {
        // The mapper is chosen when the output is built, not when it is written.
        ObjectMapper codec = mapper != null ? mapper : ObjectMapperFactory.getObjectMapper();
        return out -> {
            // A generator made from the mapper's own factory uses that mapper as its codec, so
            // writeObject inside the consumer serializes with it. Closing the generator flushes
            // the array to the stream. Each write calls the consumer again.
            try (JsonGenerator generator = codec.getFactory().createGenerator(out)) {
                // The container owns the response stream and closes it.
                generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
                generator.writeStartArray();
                elements.accept(generator);
                generator.writeEndArray();
            }
        };
    }
}
