/*
 * Holds the single HTTP delivery mode, code 1, and converts between it and its integer code.
 */
package com.ni.eseries.aa.devicemgt.model.asup;

import javax.annotation.Nullable;

public enum AutoSupportHttpDeliveryType {

    direct(1);
    
    private int value;
    
    private AutoSupportHttpDeliveryType(int value) {
        this.value = value;
    }
    
    @Nullable
    public static AutoSupportHttpDeliveryType fromValue(int value) {
        for (AutoSupportHttpDeliveryType transportType : AutoSupportHttpDeliveryType.values()) {
            if (value == transportType.getValue()) {
                return transportType;
            }
        }
        return null;
    }
    
    public int getValue() {
        return value;
    }
}
