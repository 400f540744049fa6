/*
 * Looks the key up in the device's meta-tag map and tests membership with equals, so matching is
 * exact and case-sensitive.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;

import java.util.List;
import java.util.Map;

/**
 * Keeps the devices that carry the value among the values of the meta tag named by the key.
 */
public class MetaTagKeyValueFilter extends KeyValueFilter {

    public MetaTagKeyValueFilter(String key, String value) {
        super(key, value);
    }

    @Override
    protected boolean matches(StorageDevice storageDevice) {
        final ArrayMetaData metaData = storageDevice.getMetaData();
        // A device without metadata, without tags, or without the key never matches, because each
        // null is checked before the next lookup.
        final Map<String, List<String>> tags = metaData != null ? metaData.getMetaTags() : null;
        final List<String> values = tags != null ? tags.get(key) : null;
        return values != null && values.contains(value);
    }
}
