/*
 * Base for stored records whose payload is kept as a Smile-encoded byte array rather than as
 * persistent fields. setValue keeps the object and encodes it at once. After a record is read back
 * only the bytes are present, so getValue decodes them on its first call and caches the result.
 * Subclasses supply getValueType so decoding knows the target class.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.ni.eseries.aa.utils.SmileUtility;
import com.sleepycat.persist.model.NotPersistent;
import com.sleepycat.persist.model.Persistent;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Persistent
public abstract class SerializedEntity<K, E> implements StoredEntity<K> {
    private final static Logger LOG = LoggerFactory.getLogger(SerializedEntity.class);
    /**
     * Decoded cache only; the persistence layer stores just entity, so this is null after loading
     * until getValue runs.
     */
    @NotPersistent
    private E value;
    private byte[] entity;

    public abstract Class<? extends E> getValueType();

    private E deserialize(byte[] entity) throws DataFormatException, IOException {
        long start = System.currentTimeMillis();
        E record = SmileUtility.deserializeByte(entity, getValueType());
        if (LOG.isTraceEnabled()) {
            LOG.trace("Record deserialized from {}b to {}b in {}ms", entity.length, entity.length,
                    System.currentTimeMillis() - start);
        }

        return record;
    }

    /**
     * Jackson skips the object here and includes the bytes through the private getEntity, so JSON
     * copies carry the encoded form. This method and setValue are synchronized on the same
     * instance, so two first readers do not both decode, and a reader does not interleave with a
     * write.
     */
    @JsonIgnore
    public synchronized final E getValue() throws EntitySerializationException {
        if (value == null && entity != null) {
            try {
                value = deserialize(entity);
            } catch (IOException | DataFormatException e) {
                throw new EntitySerializationException(e);
            }
        }
        return value;
    }

    public synchronized final void setValue(E value) throws EntitySerializationException {
        this.value = value;
        try {
            byte[] compressed = serialize(value);
            setEntity(compressed);
        } catch (IOException e) {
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

    private byte[] serialize(E value) throws JsonProcessingException {
        long start = System.currentTimeMillis();
        byte[] data = SmileUtility.serializeObject(value);
        LOG.debug("Record serialized to {}b in {}ms", data.length, System.currentTimeMillis() - start);
        return data;
    }

}
