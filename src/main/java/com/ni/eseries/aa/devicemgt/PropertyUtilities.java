/*
 * Converts an optional string property into an int, with a fallback default.
 */
package com.ni.eseries.aa.devicemgt;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PropertyUtilities {

    private static final Logger LOG = LoggerFactory.getLogger(PropertyUtilities.class);

    static int getInteger(@Nullable String propertyValue, int defaultValue) {
        // Null input and unparsable input such as "12a" both return defaultValue; only the
        // unparsable case logs a warning.
        if (propertyValue != null) {
            try {
                return Integer.parseInt(propertyValue);
            } catch (NumberFormatException e) {
                LOG.warn("Property value not a number", e);
            }
        }
        return defaultValue;
    }

}
