/*
 * Gives each dispatch kind an integer code, 0 through 4, read through getValue; there is no
 * reverse lookup.
 */
package com.ni.eseries.aa.devicemgt.model.asup;

public enum AutoSupportDispatchType {

    daily(0), weekly(1), monthly(2), manual(3), test(4);
    
    private int value;
    
    private AutoSupportDispatchType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
