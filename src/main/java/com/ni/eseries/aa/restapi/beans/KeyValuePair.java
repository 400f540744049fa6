/*
 * Holds one key and its string value both as a REST model and as an entity in a Berkeley DB
 * persistent store, with key as the primary key exposed through StoredEntity. The value
 * constructors stamp the current time. The no-arg constructor leaves the timestamp at 0 for the
 * store or binder to fill.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.bdb.StoredEntity;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A key and its value, as stored by the key-value service. The timestamp records when the value
 * was made, so the full synchronization with the alternate keeps the newer value.
 */
@Entity
@XmlRootElement
@ApiModel(description = "A key and its value")
public class KeyValuePair implements StoredEntity<String> {
    @PrimaryKey
    @ApiModelProperty(required = true, value = "The key")
    private String key;

    @ApiModelProperty(required = true, value = "The value")
    private String value;

    @ApiModelProperty(value = "The time the value was set, in milliseconds since the epoch")
    private long timeStamp;

    /**
     * Needed by the persistence and binding layers; a pair built this way has a null key and value
     * until they are filled in.
     */
    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * A counter and its value; the value is held as its decimal text.
     */
    public KeyValuePair(String key, int value) {
        // Example: ("retries", 3) stores the value "3" and takes its timestamp the same way as the
        // string constructor.
        this(key, String.valueOf(value));
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "KeyValuePair{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
