/*
 * Maps the three external key management actions to the fixed integer codes 0, 1 and 2.
 */
package com.ni.eseries.aa.devicemgt.externalkeymgt;

public enum EkmsEnableDisableType {
    enable(0), disable(1), changeKey(2);

    private final int value;

    EkmsEnableDisableType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
