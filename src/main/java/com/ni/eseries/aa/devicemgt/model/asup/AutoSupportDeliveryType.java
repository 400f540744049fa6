/*
 * Maps each AutoSupport delivery method to a fixed integer code and back; fromValue scans values()
 * in order and returns null for a code that matches none, such as 0 or 4.
 */
package com.ni.eseries.aa.devicemgt.model.asup;

import javax.annotation.Nullable;

public enum AutoSupportDeliveryType {

    https(1), http(2), smtp(3);
    
    private int value;
    
    private AutoSupportDeliveryType(int value) {
        this.value = value;
    }
    
    @Nullable
    public static AutoSupportDeliveryType fromValue(int value) {
        for (AutoSupportDeliveryType deliveryType : AutoSupportDeliveryType.values()) {
            if (value == deliveryType.getValue()) {
                return deliveryType;
            }
        }
        return null;
    }
    
    public int getValue() {
        return value;
    }
}
