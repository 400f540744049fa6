package com.ni.eseries.aa.devicemgt.bdb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ni.eseries.aa.utils.CachedDeflater;
import com.ni.eseries.aa.utils.CachedInflater;
import com.ni.eseries.aa.utils.SmileUtility;
import com.sleepycat.persist.model.NotPersistent;
import com.sleepycat.persist.model.Persistent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for data stored which compresses all objects as byte arrays.
 * Required information to implement a class extending CompressedEntity:
 * <ul>
 *     <li>Implement 'getValueType()' to return the class being stored</li>
 *     <li>To modify compression level, override 'getCompressionLevel()'</li>
 *     <li>To modify buffer size used to compress object, override 'getBufferSize()'</li>
 * </ul>
 *
 * @param <K> the key to store the object as
 * @param <E> the object to be stored
 */
@Persistent
public abstract class CompressedEntity<K, E> implements StoredEntity<K> {

    /**
     * Size of buffers to use during compression/decompression.
     */
    private static final int DEFAULT_COMPRESSION_BUFFER_SIZE = 8192;
    /**
     * Default level passed to deflater (1 is the fastest compression level).
     */
    private static final int DEFAULT_COMPRESSION_LEVEL = 1;
    private static final Logger LOG = LoggerFactory.getLogger(CompressedEntity.class);

    /**
     * The object this class represents
     */
    @NotPersistent
    private E value;

    /**
     * Entity representation of value as compressed byte array
     */
    private byte[] entity;

    /**
     * Child classes need to know what they are storing to support Serialization/Deserialization.
     * @return class being stored
     */
    public abstract Class<? extends E> getValueType();


    /**
     * Inflate (decompress) the buffer and deserialize the value back to an object.
     * @param entity The data to inflate
     * @return The object represented by the data
     * @throws InterruptedException
     * @throws DataFormatException
     * @throws IOException
     */
    private E inflate(byte[] entity) throws InterruptedException, DataFormatException, IOException {
        long start = System.currentTimeMillis();
        // try-with-resources closes the inflater on every path, including when deserialization
        // throws.
        try (CachedInflater inflater = CachedInflater.build()) {
            LOG.trace("Record serialized in {}ms", System.currentTimeMillis() - start);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            inflater.setInput(entity);
            byte[] buffer = new byte[getBufferSize()]; // compression/decompression buffer
            // Output is read in getBufferSize() chunks until the end of the compressed stream, so
            // a value of any size builds up in outputStream.
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
            byte[] output = outputStream.toByteArray();
            E record = SmileUtility.deserializeByte(output, getValueType());
            if (LOG.isTraceEnabled()) {
                LOG.trace("Record inflated from {}b to {}b in {}ms", entity.length, output.length, System.currentTimeMillis() - start);
            }
            return record;
        }
    }

    @JsonIgnore
    public final synchronized E getValue() throws EntitySerializationException {

        // Inflation runs only on the first read and the result is cached in value. If the stored
        // bytes deserialize to null, inflation repeats on every call.
        if (value == null && entity != null) {
            try {
                value = inflate(entity);
            } catch (InterruptedException | IOException | DataFormatException e) {
                throw new EntitySerializationException(e);
            }
        }
        return value;
    }

    /**
     * The object and its compressed bytes are set under the same lock as getValue. If compression
     * fails, the wrapped exception is thrown and entity keeps its previous bytes.
     */
    public final synchronized void setValue(E value) throws EntitySerializationException {
        this.value = value;
        try {
            byte[] compressed = deflate(value);
            setEntity(compressed);
        } catch (InterruptedException | IOException e) {
            throw new EntitySerializationException(e);
        }
    }

    @JsonProperty
    private byte[] getEntity() {
        return entity;
    }

    private void setEntity(byte[] entity) {
        this.entity = entity;
    }

    /**
     * Buffer size used to compress/decompress objects
     *
     * @return The buffer size
     */
    protected int getBufferSize() {
        return DEFAULT_COMPRESSION_BUFFER_SIZE;
    }

    /**
     * Compression level used to compress objects. Higher values (max is 9)
     * represent better compression ratios.  Level of -1 uses default deflater
     * level (similar to ZLIB).  Level of 0 means no compression.
     *
     * @return The compression level
     */
    protected int getCompressionLevel() {
        return DEFAULT_COMPRESSION_LEVEL;
    }

    /**
     * Deflate the buffer (compress) and return the result as a byte array.
     *
     * @param value object to compress
     * @return The compressed data
     * @throws InterruptedException if thread is interrupted
     */
    private byte[] deflate(E value) throws InterruptedException, IOException {
        long start = System.currentTimeMillis();
        // A new deflater is built per call with the subclass's compression level, and
        // try-with-resources closes it on every path.
        try (CachedDeflater deflater = CachedDeflater.build(getCompressionLevel())) {
            byte[] original = SmileUtility.serializeObject(value);
            LOG.debug("Record serialized in {}ms", System.currentTimeMillis() - start);
            long startCompress = System.currentTimeMillis();

            // Sized to the uncompressed length, so the stream only grows if the output is larger
            // than the input.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(original.length);
            //buffer stores raw data coming out of deflator. contents must be stored and returned
            deflater.setInput(original);
            // All input is supplied at once, and finished() only turns true after finish(), so the
            // loop below depends on this call.
            deflater.finish();
            byte[] buffer = new byte[getBufferSize()];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
            byte[] output = outputStream.toByteArray();
            LOG.debug("Record compressed from {}b to {}b in {}ms", original.length, output.length, System.currentTimeMillis() - startCompress);
            return output;
        }
    }


}
