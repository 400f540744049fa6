/*
 * Gives each schedule period an integer code, 0 through 2, the same codes as the first three
 * dispatch kinds, and looks a period up by code.
 */
package com.ni.eseries.aa.devicemgt.model.asup;

import javax.annotation.Nullable;

public enum AutoSupportScheduleType {

    daily(0), weekly(1), monthly(2);
    
    private int value;
    
    private AutoSupportScheduleType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    @Nullable
    public static AutoSupportScheduleType fromValue(int value) {
        for (AutoSupportScheduleType type : AutoSupportScheduleType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return null;
    }
}
