/*
 * Base of folder rules: subclasses decide per device in matches, and filter applies that test to a
 * collection, returning a new list and leaving the input unchanged.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

import com.ni.eseries.aa.devicemgt.StorageDevice;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * One folder rule: keeps the storage devices whose value for the key matches the rule's value.
 */
public abstract class KeyValueFilter {
    /**
     * Fixed at construction and read directly by subclasses.
     */
    protected final String key;
    protected final String value;

    protected KeyValueFilter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return the devices that match, in their input order
     */
    public Collection<StorageDevice> filter(Collection<StorageDevice> storageDevices) {
        return storageDevices.stream().filter(this::matches).collect(Collectors.toList());
    }

    protected abstract boolean matches(StorageDevice storageDevice);
}
