/*
 * Evaluates the rule key as a JXPath expression against each device and compares the string form
 * of every result with the rule value.
 */
package com.ni.eseries.aa.devicemgt.devicemgt;

import com.ni.eseries.aa.devicemgt.StorageDevice;

import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the devices whose attribute named by the key equals the value. The key is a property
 * path on the storage device, e.g. "WWN" or "metaData/arrayName"; values compare as text, and a
 * path reaching several values matches when any of them equals the value. A key that is not a
 * valid path matches nothing.
 */
public class AttributeKeyValueFilter extends KeyValueFilter {
    private static final Logger LOG = LoggerFactory.getLogger(AttributeKeyValueFilter.class);

    public AttributeKeyValueFilter(String key, String value) {
        super(key, value);
    }

    @Override
    protected boolean matches(StorageDevice storageDevice) {
        final JXPathContext context = JXPathContext.newContext(storageDevice);
        // Lenient mode makes a path to an absent property yield no values instead of throwing, so
        // such a device simply does not match.
        context.setLenient(true);
        try {
            final Iterator<?> values = context.iterate(key);
            while (values.hasNext()) {
                // Non-string results compare by their string form, e.g. an int attribute 4 matches
                // the rule value "4".
                if (Objects.equals(value, String.valueOf(values.next()))) {
                    return true;
                }
            }
        } catch (JXPathException e) {
            // Logged at debug with the stack trace, and the device is then treated as not
            // matching.
            LOG.debug("Folder rule key {} is not a valid attribute path.", key, e);
        }
        return false;
    }
}
