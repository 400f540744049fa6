/*
 * Maps weekday names to the numbers 0 to 6 and back.
 */
package com.ni.eseries.aa.devicemgt.model;

import javax.annotation.Nullable;

/**
 * Days of the week with their cron4j numbers, Sunday being 0.
 */
public enum Weekday {

    sunday(0), monday(1), tuesday(2), wednesday(3), thursday(4), friday(5), saturday(6);

    private final int value;

    Weekday(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * cron4j also accepts 7 for Sunday. Any other number gives null.
     */
    @Nullable
    public static Weekday fromValue(int value) {
        // For example 7 becomes 0 and returns sunday, 3 returns wednesday, and 8 or -1 match no
        // day and return null.
        int day = value == 7 ? 0 : value;
        // A linear scan over the seven values.
        for (Weekday weekday : Weekday.values()) {
            if (weekday.value == day) {
                return weekday;
            }
        }
        return null;
    }
}
