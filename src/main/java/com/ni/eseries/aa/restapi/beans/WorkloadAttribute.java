/*
 * A single key/value pair that is bound from requests and also stored inside persisted workloads.
 * It has value equality, so lists of attributes compare by content.
 */
package com.ni.eseries.aa.restapi.beans;

import com.sleepycat.persist.model.Persistent;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One key/value attribute of a workload; stored with the workload, so it is persistent.
 */
@Persistent
@XmlRootElement
@ApiModel(description = "A key/value attribute of a workload")
public class WorkloadAttribute {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The attribute key, such as profileId")
    private String key;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "The attribute value")
    private String value;

    /**
     * JAXB and the persistence layer both create instances through this no-arg constructor before
     * filling the fields.
     */
    public WorkloadAttribute() {
    }

    public WorkloadAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Two attributes are equal when both key and value match, nulls included. For example,
     * ("profileId", null) equals ("profileId", null) but not ("profileId", "a"). The getClass test
     * means a subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WorkloadAttribute workloadAttribute = (WorkloadAttribute) o;
        return Objects.equals(key, workloadAttribute.key) &&
            Objects.equals(value, workloadAttribute.value);
    }

    /**
     * Hashes the same two fields that equals compares. Changing the key or value of an attribute
     * held in a hash set strands it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
