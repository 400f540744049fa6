/*
 * Stateless conversions between epoch milliseconds and ISO-8601 UTC strings, built on java.time.
 */
package com.ni.eseries.aa.utils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Converts between epoch milliseconds and the date strings of the API, in the form
 * 'yyyy-mm-ddThh:mm:ssZ' (ISO-8601, UTC).
 */
public final class DateTimeConverter {
    private DateTimeConverter() {
    }

    /**
     * For example, 0 gives "1970-01-01T00:00:00Z". Milliseconds are dropped.
     */
    public static String getStringFromEpochTime(long epochTimeMillis) {
        // Truncating to seconds keeps ISO_INSTANT from printing a fraction, so 1999 ms and 1000 ms
        // give the same string.
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(epochTimeMillis).truncatedTo(ChronoUnit.SECONDS));
    }

    /**
     * Parses an ISO-8601 date and time with a zone offset ("Z" or "+01:00").
     *
     * @throws IllegalArgumentException when the string is not such a date
     */
    public static long getEpochTime(String dateTime) {
        try {
            // The offset is applied before the instant is taken. The same wall-clock time written
            // with +01:00 therefore gives a value 3,600,000 ms smaller than with Z. A null input
            // is reported as IllegalArgumentException too.
            return OffsetDateTime.parse(dateTime.trim()).toInstant().toEpochMilli();
        } catch (DateTimeParseException | NullPointerException e) {
            throw new IllegalArgumentException("Invalid date and time: " + dateTime, e);
        }
    }
}
