/*
 * Carries the three pieces a secondary-index query needs: the index's key class, the index name
 * held in key, and the key value to match. It is a plain serializable holder, so the name must
 * equal the name given in the entity's @SecondaryKey, as LogRecordAttributes does with
 * logRecordAttributes.
 */
package com.ni.eseries.aa.devicemgt.bdb;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondaryLookup<SK> implements Serializable {
    public final static Logger LOG = LoggerFactory.getLogger(SecondaryLookup.class);
    private Class<SK> secondaryType;
    private String key;
    private SK value;

    public Class<SK> getSecondaryType() {
        return secondaryType;
    }

    public void setSecondaryType(Class<SK> secondaryType) {
        this.secondaryType = secondaryType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public SK getValue() {
        return value;
    }

    public void setValue(SK value) {
        this.value = value;
    }

    public SecondaryLookup() {
    }

    public SecondaryLookup(Class<SK> secondaryType, String key, SK value) {
        this.secondaryType = secondaryType;
        this.key = key;
        this.value = value;
    }
}
