/*
 * Dispatch reasons with numeric codes that order how much a bundle contains.
 */
package com.ni.eseries.aa.devicemgt.asup;

/**
 * Why a bundle is sent. Codes 0 to 2 match the schedule codes; manual and test are sent on request.
 */
public enum ASUPDispatchType {

    daily(0), weekly(1), monthly(2), manual(3), test(4);

    private final int value;

    ASUPDispatchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes give manual, the dispatch made on a user's request.
     */
    public static ASUPDispatchType from(int value) {
        for (ASUPDispatchType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Codes not in the table fall back to manual, not an exception.
        return manual;
    }

    /**
     * Whether an item collected at this frequency goes into a bundle of the given dispatch type.
     * Longer periods include the items of shorter ones, so a monthly bundle holds the daily,
     * weekly and monthly items, while manual and test bundles hold everything.
     */
    public boolean isScheduled(ASUPDispatchType dispatchType) {
        // Compares codes. A weekly item (1) goes into a monthly bundle (2) because 1 <= 2, a
        // monthly item (2) stays out of a daily bundle (0), and test (4) takes every item.
        return value <= dispatchType.value;
    }
}
